package com.dranovan.classifieds.helper

import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.TreeNodeSelectValue

object HomeFormHelper {

    /**
     * The parking picker's tree: one node per parking option, under it the number of spaces
     * (1 up to the listing's largest count, then ">6"), grouped by the option's key. Each key goes
     * into [groupKeys], so only one count of an option can be chosen.
     */
    @JvmStatic
    fun initParkingTree(nodes: ArrayList<TreeNodeSelectValue>, groupKeys: ArrayList<String>, parkingOptions: List<BaseOption>?) {
        for (option in parkingOptions.orEmpty()) {
            val node = TreeNodeSelectValue()
            node.value = SelectValue.buildFrom(option)
            for (count in 1 until HomeListing.MAX_PARKING_CAPACITY_VALUE) {
                node.addChild(countNode(count.toString(), option.key))
            }
            node.addChild(countNode(HomeListing.MAX_PARKING_CAPACITY_NAME, option.key))
            nodes.add(node)
            groupKeys.add(option.key)
        }
    }

    private fun countNode(name: String, groupKey: String): TreeNodeSelectValue {
        val child = TreeNodeSelectValue()
        child.value = SelectValue.build(name, name, groupKey, name)
        return child
    }
}
