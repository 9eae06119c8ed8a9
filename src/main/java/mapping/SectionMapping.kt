package mapping

import com.dranovan.classifieds.model.CustomizeHomeGroup
import com.dranovan.classifieds.model.Vertical
import model.SectionItem2
import model.SectionSetting

/** A stored home group as a section setting of the customise screen. */
fun toSectionSetting(group: CustomizeHomeGroup): SectionSetting =
    SectionSetting(group.type, group.items.map { SectionItem2(Vertical.from(it.vertical), it.id) })
