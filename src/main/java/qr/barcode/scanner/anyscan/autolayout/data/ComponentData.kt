package qr.barcode.scanner.anyscan.autolayout.data

import android.view.ViewGroup
import app.camera.ComponentActionHandler
import app.camera.PlantCycleDataSerializer
import app.camera.PropertyListDataSerializer
import app.camera.QADataSerializer
import app.camera.SearchDataSerializer
import app.camera.SimilarBreedsDataSerializer
import app.camera.bindComponent
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/** One part of a recognition result, as the AI service sends it and the result screen shows it. */
interface ComponentData {
    /** Adds this component's views to [container] (see ComponentViews), passing [callback] on to them. */
    fun render(container: ViewGroup, isLast: Boolean, callback: ComponentActionHandler?) =
        bindComponent(this, container, isLast, callback)

    /** The component's text in one line. */
    fun summarize(): String

    companion object {
        /**
         * Decodes a ComponentData by the serial name its JSON gives in "type". Lazy: the Java types'
         * serializers read their classes, whose initialisation first initialises this interface.
         */
        val serializersModule by lazy {
            SerializersModule {
                polymorphic(ComponentData::class) {
                    subclass(TextData::class)
                    subclass(TextListData::class)
                    subclass(TableData::class)
                    subclass(GroupData::class)
                    subclass(DebugData::class)
                    subclass(AdData::class)
                    subclass(MarkdownData::class)
                    subclass(QAData::class, QADataSerializer)
                    subclass(SearchData::class, SearchDataSerializer)
                    subclass(PlantCycleData::class, PlantCycleDataSerializer)
                    subclass(PropertyListData::class, PropertyListDataSerializer)
                    subclass(SimilarBreedsData::class, SimilarBreedsDataSerializer)
                }
            }
        }
    }
}
