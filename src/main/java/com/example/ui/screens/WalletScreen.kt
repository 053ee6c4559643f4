package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.data.model.Transaction
import com.example.data.model.UserAccount
import com.example.ui.theme.gold80
import com.example.ui.theme.surfaceCard

// Builds the lazy list content: the user card, the tab-dependent sections and
// the transaction items.
private fun LazyListScope.walletScreenContent(
    transactions: List<Transaction>,
    user: UserAccount,
    selectedTab: MutableIntState,
    adminConfig: AdminConfig,
    onSubmitDeposit: (String, String, String, String) -> Unit,
    depositMethod: MutableState<String>,
    clipboardManager: ClipboardManager,
    quickAmounts: List<String>,
    depositAmount: MutableState<String>,
    bankNameInput: MutableState<String>,
    senderNumber: MutableState<String>,
    onSubmitWithdraw: (String, String, String) -> Unit,
    withdrawMethod: MutableState<String>,
    withdrawNumber: MutableState<String>,
    withdrawAmount: MutableState<String>
) {
    // 1. Header (User Info)
    item {
        walletScreenUserItem(user)
    }

    // This item is added on every tab, above whichever tab panel follows.
    item {
        walletScreenTransactionsItem(selectedTab, transactions)
    }

    // 2. Deposit Tab Panel
    if (walletScreenSelectedTab(selectedTab = selectedTab) == 0) {
        // Tab indices: 0 is deposit, 1 is withdraw, 2 is history.
        item {
            walletScreenDepositItem(adminConfig, onSubmitDeposit, depositMethod, clipboardManager, quickAmounts, depositAmount, bankNameInput, senderNumber)
        }
    }

    // 3. Withdraw Tab Panel
    if (walletScreenSelectedTab(selectedTab = selectedTab) == 1) {
        item {
            walletScreenWithdrawItem(onSubmitWithdraw, withdrawMethod, withdrawNumber, withdrawAmount)
        }
    }

    // 4. Transaction History Tab Panel
    if (walletScreenSelectedTab(selectedTab = selectedTab) == 2) {
        // An empty history still gets a placeholder row, so the history tab never renders blank.
        if (transactions.isEmpty()) {
            item {
                walletScreenEmptyItem()
            }
        } else {
            // One lazy item per transaction; the content lambda receives each index from 0 to size
            // - 1.
            items(
                count = transactions.size,
                itemContent = walletScreenItemContent(transactions)
            )
        }
    }
}

@Composable
private fun LazyItemScope.walletScreenUserItem(user: UserAccount) {
    // The shadow comes after the padding in the modifier chain, so it is drawn around the inset
    // card rather than the full row. It uses the same 20.dp rounded shape as the card so the
    // shadow corners line up with the card corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .shadow(12.dp, RoundedCornerShape(20.dp)),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
        border = BorderStroke(1.5.dp, gold80.copy(alpha = 0.7f)),
    ) {
        walletScreenUserDetails(user)
    }
}
