// Stand-in for CameraX's lifecycle camera provider (camera-lifecycle is not served): it binds use
// cases to the stand-in camera (app/camera/CameraX.kt) for an owner's lifecycle.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.utils.Threads
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.lifecycle.LifecycleOwner
import app.camera.BoundCamera
import app.camera.StandInDevice
import app.camera.UseCaseOptions
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    class CameraCoordinator {
        var operatingMode = 0
    }

    class CameraFactory {
        val cameraCoordinator = CameraCoordinator()
    }

    class CameraXInstance {
        @JvmField
        var cameraFactory: CameraFactory? = CameraFactory()
    }

    class CameraRepository {
        internal val cameras = ArrayList<BoundCamera>()

        fun unbindAll() {
            cameras.forEach { it.unbind() }
            cameras.clear()
        }
    }

    val cameraRepository = CameraRepository()
    val cameraX: CameraXInstance? = CameraXInstance()

    /** Binds the use cases to the selected camera, which opens while the owner is started. */
    fun bindToLifecycle(
        owner: LifecycleOwner,
        selector: CameraSelector,
        viewPort: Any?,
        effects: List<Any>,
        vararg useCases: UseCase?
    ): BoundCamera {
        Threads.checkMainThread()
        require(selector.lensFacing == CameraSelector.LENS_FACING_BACK) { "No available camera can be found" }
        val camera = BoundCamera(owner, selector, useCases.filterNotNull())
        for (useCase in camera.useCases) {
            val rule = useCase.options.retrieve(UseCaseOptions.RESOLUTION_SELECTOR) as ResolutionSelector
            useCase.attach(StreamSpec(StandInDevice.streamSize(rule.resolutionStrategy), StandInDevice.SENSOR_ROTATION))
        }
        cameraRepository.cameras += camera
        owner.lifecycle.addObserver(camera)
        return camera
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        /**
         * The future is already complete here; in CameraX, it completes only once initialization
         * finishes.
         */
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)

        @JvmStatic
        fun setOperatingMode(provider: ProcessCameraProvider, mode: Int) {
            provider.cameraX?.cameraFactory?.cameraCoordinator?.operatingMode = mode
        }
    }
}
