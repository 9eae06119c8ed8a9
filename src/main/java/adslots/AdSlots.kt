package adslots

/*
 * Stand-in: the ad slots of the ad network (not rebuilt). A slot only names where an ad would go
 * and what it is about; nothing loads an ad into it.
 */

import analytics.Position
import com.dranovan.classifieds.model.Vertical

data class AdSlot(val vertical: Vertical, val position: Position, val details: Map<String, String?>)

fun carAdSlot(details: Map<String, String?>, position: Position) = AdSlot(Vertical.Cars, position, details)

fun professionalAdSlot(details: Map<String, String?>, position: Position) = AdSlot(Vertical.Jobs, position, details)
