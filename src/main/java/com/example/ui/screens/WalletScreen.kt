/*
 * Renders the wallet screen with Jetpack Compose: a balance card, a three-tab bar, and below it a
 * deposit form, a withdrawal form or the transaction history. WalletScreen owns all form state as
 * remembered MutableState holders and hands them down into the LazyColumn builder, which picks
 * which items to emit from the selected tab index. Leaf composables read those holders and write
 * them through small setter functions. Nothing leaves the screen until a submit button runs
 * submitDeposit or submitWithdraw, which parse the amount text to a Double (0.0 when unparsable)
 * and call the caller's lambdas. History rows map type and status codes to labels and colors and
 * format the timestamp.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.model.AdminConfig
import com.example.data.model.TransactionRecord
import com.example.data.model.UserAccount
import com.example.ui.theme.deepBlue
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.lighterSurface
import com.example.ui.theme.ludoRed
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen
import com.example.ui.theme.bgDark
import com.example.ui.theme.bkashPink
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold40
import com.example.ui.theme.nagadOrange
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Entry composable of the screen. A null user shows zeros in the balance card, and a null
 * adminConfig makes the deposit section use its built-in fallback texts and numbers. The screen
 * does not persist or clear anything itself: submissions only go to onSubmitDeposit and
 * onSubmitWithdraw, and the typed fields keep their text afterwards.
 */
@Composable
fun WalletScreen(
    user: UserAccount?,
    transactions: List<TransactionRecord>,
    adminConfig: AdminConfig?,
    onBack: () -> Unit,
    onSubmitDeposit: (String, Double, String, String) -> Unit,
    onSubmitWithdraw: (String, Double, String) -> Unit
) {
    // Tab index: 0 is deposit, 1 is withdraw, 2 is history. These holders use remember rather than
    // rememberSaveable, so they survive recomposition but are reset when the activity is recreated
    // or the composable leaves composition.
    val selectedTab = remember { mutableIntStateOf(0) }
    // The initial value must match one of the literal strings compared later. "Bangla QR" selects
    // the QR card and the bank name plus reference fields.
    val depositMethod = remember { mutableStateOf("Bangla QR") }
    // Amounts are kept as raw text. They are parsed only for the bonus banner and at submit time,
    // so partial input such as "1." can be typed without being rejected.
    val depositAmount = remember { mutableStateOf("") }
    val bankNameInput = remember { mutableStateOf("") }
    // A single holder serves both the QR reference field and the phone-number field of the other
    // deposit methods.
    val senderNumber = remember { mutableStateOf("") }
    // Defaults to "bKash". The value is also spliced verbatim into the withdraw number field's
    // label.
    val withdrawMethod = remember { mutableStateOf("bKash") }
    val withdrawNumber = remember { mutableStateOf("") }
    val withdrawAmount = remember { mutableStateOf("") }
    // The clipboard is read once here and passed down to the copy button in WalletRow.
    val clipboardManager = LocalClipboardManager.current
    // Quick-pick amounts. Tapping one writes its text into depositAmount, so 500 becomes the field
    // value "500".
    val quickAmounts = listOf(100, 200, 500, 1000, 2000)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(deepBlue)
    ) {
        // App Bar styling
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(lighterSurface)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Calls onBack directly and does not reset any form state.
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textPrimary)
            }
            // weight(1f) lets the title take all width left after the back button.
            Text(
                text = "💰 ওয়ালেট & হিস্ট্রি",
                style = MaterialTheme.typography.headlineMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold),
                modifier = Modifier.weight(1f)
            )
        }

        // weight(1f) gives the list the height left under the app bar, so only the list scrolls
        // and the bar stays fixed.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Arguments are passed by position, so their order must match walletScreenContent's
            // parameter list. Several of them are MutableState<String>, which means swapping two
            // would still compile and silently wire the wrong field.
            walletScreenContent(
                transactions, user, selectedTab, adminConfig, onSubmitDeposit, depositMethod, clipboardManager, quickAmounts,
                depositAmount, bankNameInput, senderNumber, onSubmitWithdraw, withdrawMethod, withdrawNumber, withdrawAmount
            )
        }
    }
}

// Builds the lazy list content: the user card, the tab-dependent sections and
// the transaction items.
private fun LazyListScope.walletScreenContent(
    transactions: List<TransactionRecord>,
    user: UserAccount?,
    selectedTab: MutableIntState,
    adminConfig: AdminConfig?,
    onSubmitDeposit: (String, Double, String, String) -> Unit,
    depositMethod: MutableState<String>,
    clipboardManager: ClipboardManager,
    quickAmounts: List<Int>,
    depositAmount: MutableState<String>,
    bankNameInput: MutableState<String>,
    senderNumber: MutableState<String>,
    onSubmitWithdraw: (String, Double, String) -> Unit,
    withdrawMethod: MutableState<String>,
    withdrawNumber: MutableState<String>,
    withdrawAmount: MutableState<String>
) {
    // Header (User Info)
    item {
        // The balance card is the first list item, so it scrolls away with the content rather than
        // staying pinned.
        walletScreenUserItem(user)
    }

    item {
        // The tab bar is a normal item. It scrolls with the list and receives the whole
        // transaction list only to show its size in the history tab title.
        WalletTabs(selectedTab, transactions)
    }

    // Deposit Tab Panel
    if (selectedTab.intValue == 0) {
        // The builder reads selectedTab.intValue, so a tab change re-runs it. Only the panel of
        // the current index is emitted.
        item {
            WalletDepositContent(adminConfig, onSubmitDeposit, depositMethod, clipboardManager, quickAmounts, depositAmount, bankNameInput, senderNumber)
        }
    }

    // Withdraw Tab Panel
    if (selectedTab.intValue == 1) {
        item {
            // Withdraw form state stays in WalletScreen, so values typed here remain when
            // switching tabs and coming back.
            withdrawFormItem(onSubmitWithdraw, withdrawMethod, withdrawNumber, withdrawAmount)
        }
    }

    // Transaction History Tab Panel
    if (selectedTab.intValue == 2) {
        // An empty history yields one placeholder item instead of zero rows.
        if (transactions.isEmpty()) {
            item {
                walletScreenEmptyItem()
            }
        } else {
            // Rows are emitted by index with no keys, so item identity is positional and rows
            // appear in the order of the given list.
            items(
                count = transactions.size,
                itemContent = { index -> TransactionItemCard(transaction = transactions[index]) }
            )
        }
    }
}

/**
 * Card wrapper for the balance content. Padding comes before shadow in the modifier chain, so the
 * 12.dp shadow is drawn around the inset card, not the full-width slot.
 */
@Composable
private fun LazyItemScope.walletScreenUserItem(user: UserAccount?) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .shadow(12.dp, RoundedCornerShape(20.dp)),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
        border = BorderStroke(1.5.dp, gold80.copy(alpha = 0.7f)),
    ) {
        // Card's content lambda provides the ColumnScope that WalletBalanceContent needs as its
        // receiver.
        WalletBalanceContent(user)
    }
}

/**
 * Placeholder text used when the history tab has no transactions.
 */
@Composable
private fun walletScreenEmptyItem() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "কোনো লেনদেন নেই",
            style = MaterialTheme.typography.bodySmall.copy(color = textMuted),
            textAlign = TextAlign.Center
        )
    }
}

// Row of a payment number entry: label, number, payment hint and a copy button.
@Composable
private fun WalletRow(
    type: String,
    number: String,
    brandColor: Color,
    isBkash: Boolean,
    clipboardManager: ClipboardManager
) {
    // SpaceBetween with a weighted text column keeps the copy button at the right edge. Long
    // numbers wrap inside the column instead of pushing the button off screen.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // isBkash picks between the two label texts. type is inserted in parentheses, so an
            // admin-supplied type string appears as given.
            Text(
                text = if (isBkash) "বিকাশ মার্চেন্ট নম্বর ($type)" else "নগদ পার্সোনাল নম্বর ($type)",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = brandColor,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = number,
                style = MaterialTheme.typography.headlineSmall.copy(
                    color = textPrimary,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 1.sp
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = if (isBkash) {
                    "বিকাশ অ্যাপ থেকে 'পেমেন্ট' অপশনে গিয়ে টাকা পাঠান"
                } else {
                    "নগদ অ্যাপ থেকে 'সেন্ড মানি' অপশনে গিয়ে টাকা পাঠান"
                },
                style = MaterialTheme.typography.labelSmall.copy(
                    color = textSecondary
                )
            )
        }

        // Before copying, dashes are removed and surrounding whitespace is trimmed. For example, "
        // 0123-456 " becomes "0123456"; spaces in the middle are kept.
        IconButton(
            onClick = {
                val cleanNum = number.replace("-", "").trim()
                clipboardManager.setText(AnnotatedString(cleanNum))
            },
            modifier = Modifier.background(brandColor.copy(alpha = 0.2f), shape = CircleShape)
        ) {
            Icon(
                imageVector = Icons.Default.ContentCopy,
                contentDescription = "Copy",
                tint = brandColor
            )
        }
    }
}

// Quick amount items of the deposit LazyRow; picking one fills in the deposit amount.
private fun LazyListScope.quickAmountItems(
    quickAmounts: List<Int>,
    depositAmount: MutableState<String>
) {
    // Uses the list overload of items. A tap replaces whatever amount text was already typed.
    items(quickAmounts) { amount ->
        TextButton(onClick = { depositAmount.value = amount.toString() }) {
            Text(text = amount.toString())
        }
    }
}

/**
 * Stores the text unfiltered, so letters or several dots are accepted here and only fall back to
 * 0.0 when parsed.
 */
private fun onDepositAmountChange(depositAmount: MutableState<String>, it: String) {
    depositAmount.value = it
}

// Balance card content: the current balance followed by the match statistics and their labels.
@Composable
fun ColumnScope.WalletBalanceContent(user: UserAccount?) {
    // Fills the card's width with 20.dp padding; the balance, currency row and stats stack from
    // the top.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "বর্তমান ব্যালেন্স",
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textSecondary
            )
        )
        
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // toInt truncates toward zero, so a balance of 99.9 shows as 99. A null user makes the
            // whole expression fall back to 0.
            Text(
                text = "৳${user?.balance?.toInt() ?: 0}",
                style = MaterialTheme.typography.headlineLarge.copy(
                    color = goldAccent,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Black
                )
            )
            Text(
                text = "BDT (টাকা)",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = gold80
                )
            )
        }
        
        Spacer(modifier = Modifier.height(14.dp))
        
        // 3 micro stats in horizontal columns
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                // Total winnings are truncated to whole units in the same way as the balance.
                Text("মোট \u099c\u09df\u09b2\u09be\u09ad", style = MaterialTheme.typography.labelSmall.copy(color = textSecondary))
                Text(
                    "৳${user?.totalWinnings?.toInt() ?: 0}",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = winGreen,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            Column {
                Text("খেলেছেন", style = MaterialTheme.typography.labelSmall.copy(color = textSecondary))
                // Match counts are shown as stored, with 0 when the user is null.
                Text(
                    "${user?.matchesPlayed ?: 0} ম্যাচ",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            Column {
                Text("জিতেছেন", style = MaterialTheme.typography.labelSmall.copy(color = textSecondary))
                Text(
                    "${user?.matchesWon ?: 0} ম্যাচ",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = goldAccent,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    }
}

// Tab row switching between deposit, withdrawal and history; the selected tab is shown in bold.
@Composable
private fun WalletTabs(selectedTab: MutableIntState, transactions: List<*>) {
    // The indicator indexes tabPositions with selectedTab, so the index must stay between 0 and 2,
    // matching the three Tab calls below. Any other value would throw when the indicator is laid
    // out.
    TabRow(
        selectedTabIndex = selectedTab.intValue,
        containerColor = darkNavyBg,
        contentColor = goldAccent,
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab.intValue]),
                color = goldAccent,
                height = 3.dp
            )
        },
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        // The order of these Tab calls fixes the indices. Each onClick writes its own index, which
        // recomposes the list builder and this row.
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
        // The count comes from transactions.size and updates whenever a new list is passed in.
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

/*
 * Deposit section shown as one lazy item: payment method choice, the
 * transfer details for each method, the amount field and the submit button.
 */

@Composable
fun LazyItemScope.WalletDepositContent(
    adminConfig: AdminConfig?,
    onSubmitDeposit: (String, Double, String, String) -> Unit,
    depositMethod: MutableState<String>,
    clipboardManager: ClipboardManager,
    quickAmounts: List<Int>,
    depositAmount: MutableState<String>,
    bankNameInput: MutableState<String>,
    senderNumber: MutableState<String>
) {
    // The 14.dp spacing applies between every direct child, including the conditional cards and
    // fields below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
            border = BorderStroke(1.5.dp, goldAccent)
        ) {
            Text(
                text = "ডিপোজিটের জন্য নিচের তথ্য পূরণ করুন",
                modifier = Modifier.padding(12.dp),
                color = textPrimary
            )
        }

        Text(
            text = "পেমেন্ট মাধ্যম বেছে নিন",
            style = MaterialTheme.typography.titleSmall.copy(
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The order here fixes the button order. The same literal strings are compared in the
            // QR branches, methodLabel, DepositHint and submitDeposit, so renaming one means
            // updating all of those comparisons.
            val depositMethods = listOf("Bangla QR", "bKash", "Nagad")
            depositMethods.forEach { method ->
                val selected = depositMethod.value == method
                // Brand color per method. "Bangla QR" and any unlisted value get goldAccent.
                val color = when (method) {
                    "bKash" -> bkashPink
                    "Nagad" -> nagadOrange
                    else -> goldAccent
                }
                // weight(1f) splits the row into three equal buttons. clip comes before clickable
                // so the press ripple stays inside the rounded shape.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { selectDepositMethod(method, depositMethod) },
                    color = if (selected) color.copy(alpha = 0.25f) else surfaceCard,
                    border = BorderStroke(
                        width = if (selected) 2.dp else 1.dp,
                        color = if (selected) color else Color(0x33FFFFFF)
                    )
                ) {
                    // Selection state and color are passed in so the label's text color matches
                    // the border.
                    methodLabel(method = method, isSelected = selected, brandColor = color)
                }
            }
        }

        // The QR branch shows a static image and notice. No copyable number is offered for this
        // method.
        if (depositMethod.value == "Bangla QR") {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.5.dp, goldAccent.copy(alpha = 0.6f))
            ) {
                banglaQrContent(
                    adminConfig = adminConfig
                )
            }
        } else {
            // True only for bKash. Every other non-QR value, including a string outside depositMethods,
            // gets the Nagad number, type and color.
            val selected = depositMethod.value == "bKash"
            // Admin values win when present. Each field falls back separately, so a config with a
            // bKash number but a null type shows the admin number next to the fallback type text.
            val targetNumber = if (selected) adminConfig?.bkashNumber ?: "01700-000001" else adminConfig?.nagadNumber ?: "01800-000002"
            val targetType = if (selected) adminConfig?.bkashType ?: "মার্চেন্ট (পেমেন্ট)" else adminConfig?.nagadType ?: "পার্সোনাল (সেন্ড মানি)"
            val color = if (selected) bkashPink else nagadOrange

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.5.dp, color.copy(alpha = 0.6f))
            ) {
                // Named arguments are used, so the order here differs from WalletRow's declaration
                // without any effect.
                WalletRow(
                    clipboardManager = clipboardManager,
                    number = targetNumber,
                    brandColor = color,
                    isBkash = selected,
                    type = targetType
                )
            }
        }

        Text(
            text = "টাকার পরিমাণ নির্বাচন করুন",
            style = MaterialTheme.typography.titleSmall.copy(
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
        )

        // A horizontal LazyRow nested inside a LazyColumn item. The chips scroll sideways when
        // they do not fit.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            quickAmountItems(
                quickAmounts = quickAmounts,
                depositAmount = depositAmount
            )
        }

        // KeyboardType.Number only chooses the soft keyboard. Pasted or hardware-typed text is not
        // filtered.
        OutlinedTextField(
            value = depositAmount.value,
            onValueChange = { onDepositAmountChange(depositAmount, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("ডিপোজিট করার পরিমাণ (টাকা)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = goldAccent,
                unfocusedBorderColor = Color(0x33FFFFFF),
                focusedLabelColor = goldAccent
            )
        )

        // Unparsable text counts as 0.0. The banner appears from 100 upward: "200" shows 300,
        // "101" shows 151 because 151.5 is truncated, and "99.5" or "abc" show no banner.
        val dVal = depositAmount.value.toDoubleOrNull() ?: 0.0
        if (dVal >= 100) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = winGreen.copy(alpha = 0.15f),
                border = BorderStroke(1.dp, winGreen)
            ) {
                // The banner only displays the value computed here. Nothing in this screen adds
                // the bonus to the submitted amount.
                BonusBanner(totalBonusBalance = (dVal * 1.5).toInt())
            }
        }

        // The QR method collects a bank name and a reference; the other methods collect a sender
        // phone number.
        if (depositMethod.value == "Bangla QR") {
            OutlinedTextField(
                value = bankNameInput.value,
                onValueChange = { onBankNameInput(bankNameInput, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("ব্যাংকের নাম") },
                placeholder = { Text("যে ব্যাংক থেকে টাকা পাঠিয়েছেন") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = goldAccent,
                    unfocusedBorderColor = Color(0x33FFFFFF),
                    focusedLabelColor = goldAccent
                )
            )
            // The reference is stored in senderNumber and reaches the callback in its third
            // argument, the same slot the phone number uses for the other methods.
            OutlinedTextField(
                value = senderNumber.value,
                onValueChange = { onSenderNumberEdit(senderNumber, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("অ্যাকাউন্ট / রেফারেন্স নম্বর") },
                placeholder = { Text("ট্রানজেকশন রেফারেন্স") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = goldAccent,
                    unfocusedBorderColor = Color(0x33FFFFFF),
                    focusedLabelColor = goldAccent
                )
            )
        } else {
            // This field writes to the same senderNumber state as the QR reference field. Text
            // typed under one method is still present after switching to the other.
            OutlinedTextField(
                value = senderNumber.value,
                onValueChange = { onSenderNumberEdit(senderNumber, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { DepositHint(depositMethod = depositMethod) },
                placeholder = { Text("01XXXXXXXXX") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = goldAccent,
                    unfocusedBorderColor = Color(0x33FFFFFF),
                    focusedLabelColor = goldAccent
                )
            )
        }

        Spacer(Modifier.height(6.dp))

        // Values are passed as they stand. The button stays enabled, and empty fields reach the
        // callback as empty strings with an amount of 0.0.
        Button(
            onClick = { submitDeposit(onSubmitDeposit, depositAmount, depositMethod, senderNumber, bankNameInput) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = gold40)
        ) {
            // Decorative icon; the text beside it carries the meaning, so the content description
            // is null.
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = bgDark)
            Spacer(Modifier.width(8.dp))
            Text(
                "ডিপোজিট রিকোয়েস্ট করুন",
                color = bgDark,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

// Click handler for a deposit method option: stores the chosen method.
fun selectDepositMethod(method: String, depositMethod: MutableState<String>) {
    // Changing the method leaves the amount, bank name and sender text as they were.
    depositMethod.value = method
}

@Composable
fun methodLabel(method: String, isSelected: Boolean, brandColor: Color) {
    // Any method other than the first two gets the third label, so an unknown string is displayed
    // as the third option.
    val label = when {
        method == "Bangla QR" -> "বাংলা QR"
        method == "bKash" -> "বিকাশ পেমেন্ট"
        else -> "নগদ সেন্ড মানি"
    }
    // Only the selected option takes the brand colour; all others use textPrimary.
    val textColor = if (isSelected) {
        brandColor
    } else {
        textPrimary
    }

    // Horizontal padding is only 4.dp because each of the three buttons gets a third of the row,
    // which leaves little room for the 12.sp label.
    Column(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            ),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Declared on ColumnScope because it is called inside a Card's content lambda; the inner Column
 * does the actual layout.
 */
@Composable
fun ColumnScope.banglaQrContent(adminConfig: AdminConfig?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "বাংলা কিউআর (Bangla QR) স্ক্যান করে টাকা পাঠান",
            style = MaterialTheme.typography.titleMedium.copy(
                color = goldAccent,
                fontWeight = FontWeight.Bold
            ),
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(10.dp))

        // clip comes before background so the white fill takes the rounded shape. The border is
        // drawn last on top of it. ContentScale.Fit keeps the whole QR code visible within the
        // 240.dp box.
        Image(
            painter = painterResource(id = R.drawable.img_bangla_qr_red),
            contentDescription = "Bangla QR Code",
            modifier = Modifier
                .size(240.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .border(2.5.dp, goldAccent, RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Fit
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Default notice when the admin config provides none
        val notice = adminConfig?.banglaQrNotice ?: "যেকোনো ব্যাংক অ্যাপ (যেমন: City Touch, Brac Astha, Cellfin, EBL Skybeauty ইত্যাদি) অথবা বিকাশ/নগদ অ্যাপ দি\u09dfে স্ক্যান করে টাকা পাঠান।"
        // The admin notice replaces the fallback text completely; it is not appended to it.
        Text(
            text = notice,
            style = MaterialTheme.typography.bodySmall.copy(color = textSecondary),
            textAlign = TextAlign.Center
        )
    }
}

// ================================================================
// Bonus Banner
// ================================================================

@Composable
fun BonusBanner(totalBonusBalance: Int) {
    // The row shows the figure passed in. The caller is responsible for the multiplication and
    // truncation.
    Row(
        modifier = Modifier.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp), tint = winGreen)
        Text(
            text = "🎉 ৫০% বোনাস সহ মোট জমা হবে: ৳$totalBonusBalance",
            color = winGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Reads the method state during composition, so the label follows method changes. Any value other
 * than "bKash" gets the second hint.
 */
@Composable
fun DepositHint(depositMethod: MutableState<String>) {
    Text(
        text = if (depositMethod.value == "bKash") "যে বিকাশ নম্বর থেকে পেমেন্ট করেছেন তা লেখেন" else "যে নগদ নম্বর থেকে সেন্ড মানি করেছেন তা লেখেন"
    )
}

/**
 * Plain setters used as onValueChange handlers. They store input unchanged.
 */
internal fun onBankNameInput(bankNameInput: MutableState<String>, input: String) { bankNameInput.value = input }
internal fun onSenderNumberEdit(senderNumber: MutableState<String>, input: String) { senderNumber.value = input }

// For "Bangla QR" the bank name is reported in place of the method name.
internal fun submitDeposit(
    onSubmitDeposit: (method: String, amount: Double, senderNum: String, bank: String) -> Unit,
    depositAmount: MutableState<String>,
    depositMethod: MutableState<String>,
    senderNumber: MutableState<String>,
    bankNameInput: MutableState<String>
) {
    // Parsing follows the same rule as the bonus banner, so the amount the banner uses and the
    // amount submitted come from identical parsing.
    val amountVal = depositAmount.value.toDoubleOrNull() ?: 0.0
    // For "Nagad" the call becomes ("Nagad", amount, sender, "Nagad"). For the QR method the
    // fourth argument is whatever was typed as the bank name, possibly empty.
    onSubmitDeposit(depositMethod.value, amountVal, senderNumber.value, if (depositMethod.value == "Bangla QR") bankNameInput.value else depositMethod.value)
}

// Withdrawal form item shown inside the wallet list: the method chooser,
// the number and amount fields and the submit button.
@Composable
fun LazyItemScope.withdrawFormItem(
    onSubmitWithdraw: (String, Double, String) -> Unit,
    withdrawMethod: MutableState<String>,
    withdrawNumber: MutableState<String>,
    withdrawAmount: MutableState<String>
) {
    // Same layout spacing as the deposit section. The two sections never appear together because
    // only one tab panel is emitted at a time.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "উত্তোলন মাধ্যম বেছে নিন",
            style = MaterialTheme.typography.titleSmall.copy(
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Withdrawal offers only two methods. Unlike deposit, there is no QR option and no
            // admin-provided number.
            listOf("bKash", "Nagad").forEach { method ->
                val isSelected = withdrawMethod.value == method
                // The color is chosen with a single equality test, so every method other than
                // "bKash" would get nagadOrange.
                val bgColor = if (method == "bKash") bkashPink else nagadOrange

                // Built as a separate value so the clip-then-clickable order matches the deposit
                // buttons.
                val methodModifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { selectWithdrawMethod(method, withdrawMethod) }

                Surface(
                    modifier = methodModifier,
                    color = if (isSelected) bgColor.copy(alpha = 0.25f) else surfaceCard,
                    border = BorderStroke(
                        width = if (isSelected) 2.dp else 1.dp,
                        color = if (isSelected) bgColor else Color(0x33FFFFFF)
                    )
                ) {
                    WithdrawMethodOptionLabel(method, isSelected, bgColor)
                }
            }
        }
        // The phone keyboard is only a hint; the number text is stored and submitted unvalidated.
        OutlinedTextField(
            value = withdrawNumber.value,
            onValueChange = { updateWithdrawNumber(withdrawNumber, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { WithdrawNumberLabel(withdrawMethod) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = goldAccent,
                unfocusedBorderColor = Color(0x33FFFFFF),
                focusedLabelColor = goldAccent
            )
        )
        // As with the deposit field, any text is accepted here and parsed only on submit.
        OutlinedTextField(
            value = withdrawAmount.value,
            onValueChange = { updateWithdrawAmount(withdrawAmount, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { amountFieldLabel() },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = goldAccent,
                unfocusedBorderColor = Color(0x33FFFFFF),
                focusedLabelColor = goldAccent
            )
        )
        Text(
            text = "\ud83d\udca1 \u09aa\u09cd\u09b0\u09a4\u09cd\u09af\u09be\u09b9\u09be\u09b0 \u09aa\u09cd\u09b0\u0995\u09cd\u09b0\u09bf\u09df\u09be \u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8 \u09b9\u09a4\u09c7 \u09eb-\u09e9\u09e6 \u09ae\u09bf\u09a8\u09bf\u099f \u09b8\u09ae\u09df \u09b2\u09be\u0997\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u0964",
            style = MaterialTheme.typography.bodySmall.copy(
                color = textSecondary
            )
        )
        // Submission passes method, parsed amount and number. No balance check happens in this
        // composable.
        Button(
            onClick = { submitWithdraw(onSubmitWithdraw, withdrawAmount, withdrawMethod, withdrawNumber) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = gold40)
        ) {
            submitButtonLabel()
        }
    }
}

/**
 * Label of the withdraw amount field.
 */
@Composable
private fun amountFieldLabel() {
    Text("উত্তোলনের পরিমাণ (টাকা)")
}

/**
 * Button label; its dark color matches the deposit button text on the gold40 container.
 */
@Composable
private fun submitButtonLabel() {
    Text(
        "উত্তোলন রিকোয়েস্ট করুন",
        color = bgDark,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.ExtraBold
    )
}

/**
 * Switching method keeps the typed number and amount.
 */
private fun selectWithdrawMethod(method: String, withdrawMethod: MutableState<String>) {
    withdrawMethod.value = method
}

// Label of a withdraw method option; highlighted in the brand color when selected.
@Composable
private fun WithdrawMethodOptionLabel(method: String, isSelected: Boolean, brandColor: Color) {
    Column(
        modifier = Modifier.padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Any method other than "bKash" gets the second label text.
        Text(
            text = if (method == "bKash") "\u09ac\u09bf\u0995\u09be\u09b6" else "\u09a8\u0997\u09a6",
            style = MaterialTheme.typography.bodyMedium.copy(
                color = if (isSelected) brandColor else textPrimary,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * Plain setter for the withdraw number field.
 */
private fun updateWithdrawNumber(withdrawNumber: MutableState<String>, it: String) {
    withdrawNumber.value = it
}

@Composable
private fun WithdrawNumberLabel(withdrawMethod: MutableState<String>) {
    // The method string is concatenated raw between two fixed parts, so "Nagad" appears in the
    // label exactly as stored.
    Text(
        "\u099f\u09be\u0995\u09be \u0997\u09cd\u09b0\u09b9\u09a3\u09c7\u09b0 " +
            withdrawMethod.value + " \u09a8\u09ae\u09cd\u09ac\u09b0"
    )
}

/**
 * Plain setter for the withdraw amount field.
 */
private fun updateWithdrawAmount(withdrawAmount: MutableState<String>, it: String) {
    withdrawAmount.value = it
}

// An amount that is not a valid number is submitted as 0.0.
private fun submitWithdraw(
    onSubmitWithdraw: (String, Double, String) -> Unit,
    withdrawAmount: MutableState<String>,
    withdrawMethod: MutableState<String>,
    withdrawNumber: MutableState<String>
) {
    // A value such as "1,000" does not parse because of the comma, so it is submitted as 0.0. Text
    // like "500.0" parses as 500.0.
    val amtVal = withdrawAmount.value.toDoubleOrNull() ?: 0.0
    onSubmitWithdraw(withdrawMethod.value, amtVal, withdrawNumber.value)
}

/**
 * Renders one history row. isPositive, the status color and both labels are derived here and
 * passed to TransactionItemCardContent, which lays them out.
 */
@Composable
fun TransactionItemCard(transaction: TransactionRecord, modifier: Modifier = Modifier) {
    // Only "DEPOSIT" and "WINNING" count as credits. "WITHDRAW", "ENTRY_FEE" and any unknown type
    // are shown with a minus sign in red.
    val isPositive = transaction.type == "DEPOSIT" || transaction.type == "WINNING"
    // Unknown statuses get the neutral textSecondary color.
    val statusColor = when (transaction.status) {
        "PENDING" -> goldAccent
        "REJECTED" -> ludoRed
        "APPROVED" -> winGreen
        else -> textSecondary
    }
    // Known status codes map to fixed labels; any other code is shown as its raw text.
    val statusBangla = when (transaction.status) {
        "PENDING" -> "\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09ae\u09be\u09a3"
        "REJECTED" -> "\u09ac\u09be\u09a4\u09bf\u09b2"
        "APPROVED" -> "\u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09bf\u09a4"
        else -> transaction.status
    }
    // Deposit and withdraw labels append the method in parentheses. Unknown types show the raw
    // type code.
    val typeBangla = when (transaction.type) {
        "DEPOSIT" -> "\u09a1\u09bf\u09aa\u09cb\u099c\u09bf\u099f (" + transaction.method + ")"
        "ENTRY_FEE" -> "\u09ae\u09cd\u09af\u09be\u099a \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u09ab\u09bf"
        "WITHDRAW" -> "\u0989\u09a4\u09cd\u09a4\u09cb\u09b2\u09a8 (" + transaction.method + ")"
        "WINNING" -> "\u099f\u09c1\u09b0\u09cd\u09a8\u09be\u09ae\u09c7\u09a8\u09cd\u099f \u099c\u09df\u09b2\u09be\u09ad"
        else -> transaction.type
    }
    // Remembered once per card instance with no key. The default locale is captured at first
    // composition and is not picked up again if it changes later. The pattern gives day,
    // abbreviated month, and 12-hour time with an AM/PM marker.
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }
    // Keyed on the timestamp, so the string is reformatted only when it changes. Date(long) treats
    // the value as milliseconds since the epoch.
    val dateString = remember(transaction.timestamp) { dateFormat.format(Date(transaction.timestamp)) }
    Card(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
        border = BorderStroke(1.dp, Color(0x22FFFFFF))
    ) {
        // The card's ColumnScope is passed explicitly as this so the content function can run
        // inside it.
        TransactionItemCardContent(typeBangla, transaction, dateString, isPositive, statusColor, statusBangla, this)
    }
}

@Composable
private fun TransactionItemCardContent(
    typeBangla: String,
    transaction: TransactionRecord,
    dateString: String,
    isPositive: Boolean,
    statusColor: Color,
    statusBangla: String,
    scope: ColumnScope
) {
    // Runs the content with the card's ColumnScope as receiver. The Row below supplies its own
    // RowScope for weight.
    with(scope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = typeBangla,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
                // The transaction ID line is omitted when trxId is empty or whitespace.
                if (transaction.trxId.isNotBlank()) {
                    Text(
                        text = "TrxID: ${transaction.trxId}",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = textSecondary
                        )
                    )
                }
                Text(
                    text = dateString,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = textMuted
                    )
                )
                // Notes are shown only when non-blank, in gold80 to set them apart from the
                // metadata lines.
                if (transaction.note.isNotBlank()) {
                    Text(
                        text = transaction.note,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = gold80
                        )
                    )
                }
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // The sign comes from isPositive, not from the stored amount. The amount is
                // truncated, so a deposit of 250.75 shows as "+৳250".
                Text(
                    text = "${if (isPositive) "+" else "-"}৳${transaction.amount.toInt()}",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = if (isPositive) winGreen else ludoRed,
                        fontWeight = FontWeight.ExtraBold
                    )
                )
                // Status chip tinted with the status color at 15% alpha and bordered in the full
                // color.
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = statusColor.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, statusColor)
                ) {
                    Text(
                        text = statusBangla,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = statusColor,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        }
    }
}
