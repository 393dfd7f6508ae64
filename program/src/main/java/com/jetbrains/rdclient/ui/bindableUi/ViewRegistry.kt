/*
 * Finds and caches, per project, the binder for a view model's class, and uses it to build Swing
 * components, tree-grid renderers and actions. A call to getView, getRenderer or getAction goes to
 * getByKey(viewModel), which tries the model's runtime class and then its direct superclass.
 * getByKey(Class) checks the concurrent cache by class name. On a miss it scans the project's view
 * extensions and instantiates the first one whose key equals that name. Adapter-wrapped models are
 * unwrapped before lookup, and the extension functions at the bottom fetch the project service and
 * delegate to it.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.KeyedFactoryEPBean
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Comparing
import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IActionOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer

import java.util.concurrent.ConcurrentHashMap

import javax.swing.JComponent

class ViewRegistry(private val project : Project) {

	private val logger = Logger.getInstance(ViewRegistry::class.java)

	companion object {
		// The !! makes this throw a NullPointerException if the project has no service of this
		// type.
		fun getInstance(project : Project) = ServiceManager.getService(project, ViewRegistry::class.java)!!
	}

	val EP_NAME = ProjectExtensionPointName<KeyedFactoryEPBean>("com.intellij.rdclient.view")

	/**
	 * Keyed by fully qualified class name and holds only binders that were found, so each lookup
	 * of an unregistered class rescans the extensions.
	 */
	private val myCache : MutableMap<String, ViewBinder<Any>> = ConcurrentHashMap()

	private fun <T> getKey(clazz : Class<T>) = clazz.name

	/**
	 * Checks the cache first, then scans the extensions, and stores any binder found under the
	 * class name for later calls.
	 */
	fun <T> getByKey(clazz: Class<T>): ViewBinder<T>? {
		val key = getKey(clazz)
		@Suppress("UNCHECKED_CAST")
		var cached = myCache[key] as? ViewBinder<T>
		if (cached != null) {
			return cached
		}

		cached = getByKey<T>(key)
		if (cached != null) {
			myCache[key] = cached as ViewBinder<Any>
		}

		return cached
	}

	// Instantiates the first registered binder whose key matches
	private fun <T> getByKey(key: String): ViewBinder<T>? {
		for (epBean in getExtensions()) {

			if(Comparing.strEqual(key, epBean.key) ) {
				try {
					// A matching bean with no implementation class is skipped, and the scan moves
					// on to later beans.
					if(epBean.implementationClass != null)
						return epBean.instantiateClass(epBean.implementationClass, project.picoContainer) as ViewBinder<T>
				} catch (e : Exception) {
					// A failure in instantiation surfaces as an unchecked exception instead of a
					// null result.
					throw RuntimeException(e)
				}
			}
		}

		return null
	}

	private fun getExtensions() = EP_NAME.getExtensions(project)

	fun <T : ViewModel> getView(viewModel: T, lifetime: Lifetime = Lifetime.Eternal): JComponent {

		// Unwrapping makes the lookup use the wrapped protocol model's class rather than the
		// adapter's class.
		if (viewModel is ProtocolViewModelAdapter<*>) {
			return getView(viewModel.vm, lifetime)
		}

		val viewBinder = getByKey(viewModel)
		if (viewBinder != null)
			return viewBinder.bind(viewModel, lifetime)

		throw IllegalArgumentException("There's no registered view for '${getKey(viewModel.javaClass)}' viewModel (fqn:'${viewModel.javaClass}').")
	}

	/**
	 * Protocol models must pass a lifetime explicitly. This throws if neither the class nor its
	 * direct superclass has a binder.
	 */
	fun <T : ProtoViewModel> getView(viewModel: T, lifetime: Lifetime): JComponent {

		val viewBinder = getByKey(viewModel)
		if (viewBinder != null)
			return viewBinder.bind(viewModel, lifetime)

		throw IllegalArgumentException("There's no registered view for '${getKey(viewModel.javaClass)}' viewModel (fqn:'${viewModel.javaClass}').")
	}

	/**
	 * The lookup goes only one level up: for C extends B extends A, a binder registered only for A
	 * is not found for C.
	 */
	fun <T> getByKey(viewModel: T): ViewBinder<T>? {
		val clazz = viewModel!!::class.java

		getByKey(clazz as Class<T>)?.let { return it }

		if (clazz.superclass == viewModel) return null

		return clazz.superclass?.let {
			getByKey(it as Class<T>)
		}
	}

	fun <T : BeControl> getRenderer(viewModel : T) : ITreeGridRenderer<T>? {
		// A missing binder, or one that is not an IRendererOwner, logs a warning and yields null.
		val owner = getByKey(viewModel) as? IRendererOwner<T>
		if(owner == null)
			logger.warn("${viewModel.javaClass.simpleName} is not an IRendererOwner")
		return owner?.getRenderer(viewModel)
	}

	fun <T : BeControl> getAction(viewModel : T, lifetime: Lifetime) : AnAction? {
		val owner = getByKey(viewModel) as? IActionOwner<T>
		if(owner == null)
			logger.warn("${viewModel.javaClass.simpleName} is not an IActionOwner")
		return owner?.getAction(lifetime, viewModel)
	}
}

/**
 * Wrapping lets a protocol model reach the ViewModel overload of getView.
 */
fun <T : ProtoViewModel> T.wrap() : ViewModel = ProtocolViewModelAdapter(this)

/**
 * Each call looks up the project's ViewRegistry service again before delegating.
 */
fun <T : BeControl> T.getView(lifetime: Lifetime, project : Project) : JComponent = ViewRegistry.getInstance(project).getView(this,lifetime)

fun <T : BeControl> T.getRenderer(project : Project) : ITreeGridRenderer<T>? = ViewRegistry.getInstance(project).getRenderer(this)

fun <T : BeControl> T.getAction(lifetime: Lifetime, project : Project) : AnAction? = ViewRegistry.getInstance(project).getAction(this, lifetime)
