package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.goldAccent

// Tab row switching between deposit, withdrawal and history; the selected tab is shown in bold.
@Composable
private fun WalletTabs(selectedTab: MutableIntState, transactions: List<*>) {
    val darkNavy = darkNavyBg
    val gold = goldAccent
    // The indicator indexes tabPositions with selectedTab.intValue, so the state must stay within
    // 0..2; any other value throws when the indicator is laid out.
    TabRow(
        selectedTabIndex = selectedTab.intValue,
        containerColor = darkNavy,
        contentColor = gold,
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab.intValue]),
                color = gold,
                height = 3.dp
            )
        },
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        // Each tab's index is its position in this row. Reordering or inserting tabs means
        // renumbering every selected check and onClick value, or the indicator lands under the
        // wrong tab.
        Tab(
            selected = selectedTab.intValue == 0,
            onClick = { selectedTab.intValue = 0 },
            text = {
                Text(
                    text = "ডিপোজিট",
                    fontWeight = if (selectedTab.intValue == 0) FontWeight.Bold else FontWeight.Normal
                )
            }
        )
        Tab(
            selected = selectedTab.intValue == 1,
            onClick = { selectedTab.intValue = 1 },
            text = {
                Text(
                    text = "উত্তোলন",
                    fontWeight = if (selectedTab.intValue == 1) FontWeight.Bold else FontWeight.Normal
                )
            }
        )
        // The count comes from transactions.size, so five entries show "(5)" and an empty list
        // shows "(0)".
        Tab(
            selected = selectedTab.intValue == 2,
            onClick = { selectedTab.intValue = 2 },
            text = {
                Text(
                    text = "ইতিহাস (${transactions.size})",
                    fontWeight = if (selectedTab.intValue == 2) FontWeight.Bold else FontWeight.Normal
                )
            }
        )
    }
}
