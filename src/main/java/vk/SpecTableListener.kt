/*
 * Makes com.dranovan.classifieds.ui.views.SpecTableListener reachable under the vk package.
 */
package vk

typealias SpecTableListener = com.dranovan.classifieds.ui.views.SpecTableListener
