/*
 * Shows advice on buying a listing with confidence as a Compose column, with optional dial and
 * e-mail buttons for the seller. Its four values are kept in the fragment arguments and read back
 * on every access.
 */
package confident

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dranovan.android.classifieds.R

/**
 * How to buy listing [listingId] with confidence: check the item and deal with its seller
 * ([memberId]) directly, by phone or e-mail (each button shows only when the seller gave one).
 */
class ConfidentInfoFragment() : Fragment() {
    /**
     * The values go into arguments rather than fields, so they survive when the system re-creates
     * the fragment through the no-argument constructor.
     */
    constructor(listingId: String, memberId: String, sellerPhone: String, sellerEmail: String) : this() {
        arguments = bundleOf("listingId" to listingId, "memberId" to memberId, "sellerPhone" to sellerPhone, "sellerEmail" to sellerEmail)
    }

    /**
     * A missing key reads as an empty string. requireArguments throws if the fragment was created
     * without any arguments.
     */
    private val listingId: String get() = requireArguments().getString("listingId", "")
    private val memberId: String get() = requireArguments().getString("memberId", "")
    private val sellerPhone: String get() = requireArguments().getString("sellerPhone", "")
    private val sellerEmail: String get() = requireArguments().getString("sellerEmail", "")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(stringResource(R.string.confident_info_body))
                        Text(stringResource(R.string.confident_info_listing, listingId))
                        // The phone button is composed only for a non-empty number. ACTION_DIAL
                        // opens the dialer with the number filled in; it does not place the call.
                        if (sellerPhone.isNotEmpty()) Button(onClick = {
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$sellerPhone")))
                        }) { Text(stringResource(R.string.confident_info_call, sellerPhone)) }
                        // ACTION_SENDTO with a mailto URI targets e-mail apps. The subject repeats
                        // the listing line shown above the buttons.
                        if (sellerEmail.isNotEmpty()) Button(onClick = {
                            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$sellerEmail"))
                                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.confident_info_listing, listingId)))
                        }) { Text(stringResource(R.string.confident_info_email, sellerEmail)) }
                    }
                }
            }
        }
}
