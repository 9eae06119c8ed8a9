/*
 * Collects contact details for a rental reservation and then shows either a success or a failure
 * screen. The seller id is read from the launching intent into the view model before any content
 * is set. ContactInfoContent picks what to draw from two view model values: the submitting flag
 * first, and then the nullable submit result. Text fields, the agreement checkbox and the rules
 * link all send changes back through view model methods, and the screen reads its values and error
 * flags from the same view model.
 */
package com.dranovan.classifieds.feature.rentals.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import agreement.AgreementCheckbox

import base.BaseActivity

import buttons.SellerRelatedButtonUi

import com.dranovan.android.classifieds.R

import frequency.ListingFrequency

import java.time.LocalDate

import reservation.ReserveContactInfoViewModel

import textfields.LabeledTextField

import texts.LinkText

class ReserveContactInfoActivity : BaseActivity(3) {

  /**
   * Obtained through viewModels(), so the same instance is returned across configuration changes
   * for this activity.
   */
  val viewModel: ReserveContactInfoViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing "sellerId" extra is stored as an empty string instead of null, and the value is
    // assigned before setContent runs.
    viewModel.sellerId = intent.getStringExtra("sellerId").orEmpty()
    setContent {
      Scaffold { paddingValues ->
        ContactInfoContent(paddingValues)
      }
    }
  }

  @Composable
  fun ContactInfoContent(paddingValues: PaddingValues) {
    // This flag is checked before the submit result: while it is true, only the centered spinner
    // is drawn and contactSubmitResult is not read.
    val isSubmitted = viewModel.isSubmitting.value

    if (isSubmitted) {
      Box(
        modifier = Modifier
          .fillMaxSize(),
      ) {
        CircularProgressIndicator(
          modifier = Modifier.align(Alignment.Center),
          color = colorResource(id = R.color.blue),
        )
      }
    } else {
      val contactSubmitResult = viewModel.contactSubmitResult.value
      // The result is a nullable Boolean, so these three branches cover every case: null means
      // nothing has been submitted yet and shows the form, true shows success and false shows
      // failure.
      when (contactSubmitResult) {
        null -> {
          Column {
            Spacer(modifier = Modifier.height(40.dp))
            RentalDatesText()
            Spacer(modifier = Modifier.height(40.dp))
            ContactFields()
            Spacer(modifier = Modifier.height(10.dp))
            LinkText(
              stringResource(R.string.review) + " " + stringResource(R.string.owner_rules_and_policies),
              Modifier.padding(start = 10.dp),
            ) { openOwnerRules() }
            // The change callback does not use any value from the checkbox; it passes the negation
            // of the stored isAgreed flag, so each call toggles it.
            AgreementCheckbox(
              aggrement = viewModel.isAgreed.value,
              errorMessage = viewModel.agreementError.value,
              context = this@ReserveContactInfoActivity,
              modifier = Modifier.padding(5.dp),
              onAgreementChange = { viewModel.onDataChange(agreed = !viewModel.isAgreed.value) },
            )
            // The banner appears if any one of the four flags is set. For example, with valid
            // name, email and phone but agreementError true, the message is still shown.
            val isError = viewModel.nameError.value ||
              viewModel.emailError.value ||
              viewModel.phoneError.value ||
              viewModel.agreementError.value
            if (isError) {
              Text(
                modifier = Modifier
                  .fillMaxWidth(fraction = 1.0f),
                text = stringResource(R.string.please_fill_required_fields),
                fontFamily = FontFamily(
                  Font(R.font.nunito_sans_ttf)
                ),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                color = Color.Red,
              )
            }
          }
        }

        // The success view repeats the rental dates and echoes viewModel.email, which is the
        // address typed into the form.
        true -> {
          Column(
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            Spacer(modifier = Modifier.height(40.dp))
            RentalDatesText()
            Spacer(modifier = Modifier.height(40.dp))
            Image(
              painter = painterResource(R.drawable.outlined_checkmark),
              contentDescription = "rental success"
            )
            Spacer(modifier = Modifier.height(15.dp))
            Text(
              text = stringResource(R.string.all_set),
              fontFamily = FontFamily(
                Font(R.font.nunito_sans_bold_ttf)
              ),
              fontSize = (16.sp),
            )
            Spacer(modifier = Modifier.height(30.dp))
            Text(
              text = stringResource(R.string.email_confirmation),
              fontFamily = FontFamily(
                Font(R.font.nunito_sans_bold_ttf)
              ),
              fontSize = (16.sp),
            )
            Text(
              text = viewModel.email.value,
              fontFamily = FontFamily(
                Font(R.font.nunito_sans_ttf)
              ),
              fontSize = (16.sp),
            )
          }
        }

        // The failure view does not show the form again; its only action is the button that closes
        // this activity.
        false -> {
          Column(
            modifier = Modifier
              .fillMaxWidth(fraction = 1.0f),
            horizontalAlignment = Alignment.CenterHorizontally,
          ) {
            Spacer(modifier = Modifier.height(56.dp))
            Image(
              painter = painterResource(R.drawable.error_icon),
              contentDescription = "rental failure"
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
              text = stringResource(R.string.something_wrong),
              fontFamily = FontFamily(
                Font(R.font.nunito_sans_bold_ttf)
              ),
              fontSize = (16.sp),
              )
            Spacer(modifier = Modifier.height(30.dp))
            Text(
              text = stringResource(R.string.try_rental_again),
              fontFamily = FontFamily(
                Font(R.font.nunito_sans_ttf)
              ),
              fontSize = (16.sp),
              textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(29.dp))
            SellerRelatedButtonUi(
              buttonText = stringResource(R.string.back_to_listing),
              clickAction = { openListingScreen() },
            )
          }
        }
      }
    }
  }

  @Composable
  fun RentalDatesText() {
    Row(
      horizontalArrangement = Arrangement.Center,
      verticalAlignment = Alignment.CenterVertically,
      modifier = Modifier
        .fillMaxWidth(fraction = 1.0f)
    ) {
      Image(
        painter = painterResource(
          id = R.drawable.calendar_icon_2,
        ),
        contentDescription = null,
      )
      Spacer(modifier = Modifier.width(20.dp))
      // The date selection supplies three values read below: the listing frequency in days, the
      // list of chosen dates in selectedRange, and the start and end times in timeRange.
      val selectedDays = viewModel.dateSelection
      val daysRange = selectedDays.days
      val selectedDates = selectedDays.selectedRange
      val timeRange = selectedDays.timeRange
      // Fallback dates are shown when no date has been selected
      val daysSelectedString =
        if (selectedDates.value.size == 1 && daysRange.value.listingFrequency == ListingFrequency.DAY) {
          val startDateFormatted = viewModel.dateFormatter
            .format(
              selectedDates.value.firstOrNull()
              ?: LocalDate.of(2023, 3, 28),
            )
        ("$startDateFormatted")
      } else if (selectedDates.value.size == 1 && daysRange.value.listingFrequency == ListingFrequency.HOUR) {
          // The second line is built from the labels of the first and second entries of timeRange,
          // for example a start label, then " - ", then an end label.
          val startDateFormatted = viewModel.dateFormatter
            .format(
              selectedDates.value.firstOrNull()
              ?: LocalDate.of(2023, 3, 28),
            )
        ("$startDateFormatted\n" +
          "${timeRange.value.first.label} - ${timeRange.value.second.label}")
      } else {
          // This range branch uses startDateFormatter and endDateFormatter, not the dateFormatter
          // used by the single-date branches. The first and last entries of the list become the
          // two ends.
          val startDateFormatted = viewModel.startDateFormatter
            .format(
              selectedDates.value.firstOrNull()
              ?: LocalDate.of(2023, 3, 28)
            )
          val endDateFormatted = viewModel.endDateFormatter
            .format(
              selectedDates.value.lastOrNull()
              ?: LocalDate.of(2023, 3, 30)
            )
        ("$startDateFormatted -\n" +
          "$endDateFormatted")
      }
      Text(
        text = daysSelectedString,
        fontFamily = FontFamily(
          Font(R.font.nunito_sans_bold_ttf)
        ),
        fontSize = 16.sp
      )
    }
  }

  @Composable
  fun ContactFields() {
    // Each field shows its view model value and error flag, and sends edits to its own handler.
    // These error flags also feed the banner in ContactInfoContent.
    LabeledTextField(
      value = viewModel.contactName.value,
      label = stringResource(R.string.contact_name_required),
      isError = viewModel.nameError.value,
      modifier = Modifier.padding(horizontal = 15.dp),
      onValueChange = viewModel::onNameChange,
    )
    Spacer(modifier = Modifier.height(10.dp))
    LabeledTextField(
      value = viewModel.email.value,
      label = stringResource(R.string.email_required),
      isError = viewModel.emailError.value,
      modifier = Modifier.padding(horizontal = 15.dp),
      onValueChange = viewModel::onEmailChange,
    )
    Spacer(modifier = Modifier.height(10.dp))
    LabeledTextField(
      value = viewModel.phone.value,
      label = stringResource(R.string.phone_required),
      isError = viewModel.phoneError.value,
      modifier = Modifier.padding(horizontal = 15.dp),
      onValueChange = viewModel::onPhoneNumChange,
    )
  }

  /**
   * This calls finish() and does not start a new screen, so "back to listing" returns to whatever
   * activity is below this one in the back stack.
   */
  private fun openListingScreen() {
    finish()
  }

  private fun openOwnerRules() {
    // If no rules URI is set, the link tap does nothing at all.
    val textUri = viewModel.ownerRules.value ?: run {
      return
    }
    // Inside apply, `this` refers to the intent, which is why the Toast below needs the qualified
    // activity reference for its context.
    Intent(Intent.ACTION_VIEW, textUri).apply {
      try {
        startActivity(this)
      } catch (e: ActivityNotFoundException) {
        Toast.makeText(this@ReserveContactInfoActivity, "No application can handle this request."
          + " Please install a web browser", Toast.LENGTH_LONG).show()
        e.printStackTrace()
      }
    }
  }
}
