// Stand-in for CameraX's resolution selector (camera-core is not served): the aspect ratio wanted and
// a bound size with its fallback rule.
package androidx.camera.core.resolutionselector

import android.util.Size
import app.camera.AspectRule

/** A bound size, and the fallback: 1 the closest higher size then lower, 3 the closest lower then higher. */
class ResolutionStrategy(val boundSize: Size, val fallbackRule: Int)

class ResolutionSelector(val aspectRule: AspectRule, val resolutionStrategy: ResolutionStrategy)
