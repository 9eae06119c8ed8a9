/*
 * Compose parts for the rental rules screen: a theme wrapper, a top bar with a back action, and a
 * list of rules. The theme changes only the primary colour of a light scheme. Each rule row shows
 * its drawable when it has one; rows without one are padded so that every rule's text lines up.
 */
package com.dranovan.classifieds.feature.rentals.activities

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dranovan.classifieds.R
import rentaldata.RuleItem

/** The colours of the listing-entry screens. */
@Composable
fun EntryDetailsTheme(content: @Composable () -> Unit) {
    // Content is placed in a Column, so several children are laid out top to bottom.
    MaterialTheme(colorScheme = lightColorScheme(primary = Color(0xFF1E6FD9)), content = { Column { content() } })
}

/**
 * TopAppBar is experimental in Material 3, which is why the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RulesAndPoliciesAppBar(onNavigationClick: () -> Unit) {
    // Back is the bar's only action, and its icon is described by R.string.back_to_listing.
    TopAppBar(
        title = { Text(stringResource(R.string.owner_rules_and_policies)) },
        navigationIcon = {
            IconButton(onClick = onNavigationClick) { Icon(Icons.Filled.ArrowBack, stringResource(R.string.back_to_listing)) }
        },
    )
}

/** The owner's rules, each with its icon (custom rules have none). */
@Composable
fun RentalRulesView(rules: List<RuleItem>) {
    Column(Modifier.padding(16.dp)) {
        rules.forEach { item ->
            Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A vector of -1 marks a rule without an icon.
                if (item.vector != -1) Image(painterResource(item.vector), null, Modifier.size(24.dp))
                // The 24 dp icon plus a 12 dp gap is 36 dp, so text in rows without an icon starts
                // where text in rows with one does.
                Spacer(Modifier.width(if (item.vector != -1) 12.dp else 36.dp))
                Text(item.rule)
            }
        }
    }
}
