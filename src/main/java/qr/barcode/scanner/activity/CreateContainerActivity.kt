package qr.barcode.scanner.activity

/** The create screen that the discovery screen's "generate" opens. */
class CreateContainerActivity : BaseActivity()
