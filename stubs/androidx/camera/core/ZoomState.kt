// Stand-in for CameraX's zoom state (camera-core is not served): the stand-in camera's linear zoom.
package androidx.camera.core

class ZoomState(val linearZoom: Float)
