/*
 * Shows the discovery layout and wires its generate button to a SwitchTask bound to this fragment.
 */
package qr.barcode.scanner.fragment

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.camera.SwitchTask

/** The discovery screen: its "generate" opens the create screen. */
class DiscoveryFragment : Fragment(R.layout.fragment_discovery) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each tap builds a new SwitchTask with 17 and this fragment and runs it at once.
        view.findViewById<View>(R.id.generate).setOnClickListener { SwitchTask(17, this)() }
    }
}
