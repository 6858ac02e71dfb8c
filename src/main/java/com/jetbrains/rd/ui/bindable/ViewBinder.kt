package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

interface ViewModel

/** Lets a protocol view model stand where a [ViewModel] is asked for. */
class ProtocolViewModelAdapter<T : ProtoViewModel>(val vm: T) : ViewModel

/** Makes the view of a view model, bound to it for a lifetime. */
interface ViewBinder<T> {
    fun bind(viewModel: T, lifetime: Lifetime): JComponent

    fun register(viewModel: T, project: Project, lifetime: Lifetime = Lifetime.Eternal): JComponent = bind(viewModel, lifetime)
}

fun ProtoViewModel.getView(lifetime: Lifetime, project: Project): JComponent = ViewRegistry.getInstance(project).getView(this, lifetime)
