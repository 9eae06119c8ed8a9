/*
 * Gson type token describing an ArrayList of String for generic deserialization.
 */
package com.dranovan.classifieds.feature.search.refine

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class SpecificationsTypeToken : TypeToken<ArrayList<String>>()
