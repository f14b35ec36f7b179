package qr.barcode.scanner.camerax.feature

/** The scan categories that have their own finder style and scan tip. */
enum class FeatureCategory { Document, Translation, Homework }
