// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress

import java.util.concurrent.CancellationException

class ProcessCanceledException : CancellationException()
