/*
 * Holds one nullable homeBuy string; @Keep keeps it through code shrinking.
 */
package com.dranovan.classifieds.data.member.models

import androidx.annotation.Keep

@Keep
data class GetUserType(val homeBuy: String?)
