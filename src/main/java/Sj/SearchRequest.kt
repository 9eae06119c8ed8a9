package Sj

import android.net.Uri
import appdata.AppData
import com.dranovan.classifieds.model.Vertical

typealias RefineOptions = com.dranovan.classifieds.model.RefineOptions
typealias SearchMode = search.SearchMode

/** A vertical's default refine options, as a new search starts from them. */
object RefineOptionsFactory {
    fun forVertical(vertical: Vertical): RefineOptions? = RefineOptions.newForVertical(vertical)
}

/** A search as a web search link (/search?key=value...), which SrpRepository reads back. */
class SearchRequest(private val params: Map<String, String>) {
    fun buildUri(): Uri = Uri.Builder().path("search").apply {
        params.forEach { (key, value) -> appendQueryParameter(key, value) }
    }.build()

    companion object {
        fun from(options: RefineOptions?, appData: AppData): SearchRequest? = options?.let { SearchRequest(it.toQueryMap()) }
    }
}
