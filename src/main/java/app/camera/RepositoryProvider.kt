/*
 * Gives code outside the application class the DAO for saved recognitions. It casts the held
 * application to ScannerApp and asks that app's database for the DAO.
 */
package app.camera

import qr.barcode.scanner.ScannerApp
import qr.barcode.scanner.data.RecognizeResultDao

object RepositoryProvider {
    /** The saved recognitions, in the result database the app opened at its start. */
    @JvmStatic
    fun getRepository(): RecognizeResultDao = (AppHolder.get() as ScannerApp).anyscanResultDatabase.recognizeResultDao()
}
