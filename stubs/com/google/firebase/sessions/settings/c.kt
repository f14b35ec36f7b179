// Stand-in for the settings of Firebase's sessions library (not served), built on its dependency.
package com.google.firebase.sessions.settings

import app.camera.SessionDependency

class c(val dependency: SessionDependency)
