/*
 * Renders the admin area in two stages. While isAdminAuthenticated is false it shows only a PIN
 * field whose text goes to onCheckPin, and after the caller flips that flag it shows a scrolling
 * list. The list holds the editable setting sections, each saved by its own button that sends the
 * local field values to one callback. Then come the pending requests with approve and reject,
 * every user with ban and balance controls, and a read-only line per transaction. Nothing here
 * stores data itself, so a change appears only when the caller passes new config, users or
 * transactions back in.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.data.model.TransactionRecord
import com.example.data.model.UserAccount
import com.example.ui.components.GoldOutlinedButton
import com.example.ui.components.GoldTextField
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.ludoRed
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen

/**
 * The PIN prompt until isAdminAuthenticated, then one section per admin callback. The setting
 * fields start from the current config and are reset whenever a new config arrives.
 */
@Composable
fun AdminPanelScreen(
    isAdminAuthenticated: Boolean,
    adminConfig: AdminConfig?,
    allUsers: List<UserAccount>,
    pendingTransactions: List<TransactionRecord>,
    allTransactions: List<TransactionRecord>,
    onCheckPin: (String) -> Unit,
    onUpdateMaintenance: (Boolean, String) -> Unit,
    onBroadcastAlert: (String) -> Unit,
    onUpdateTelegram: (String, String) -> Unit,
    onUpdateHowToPlayVideo: (String) -> Unit,
    onUpdateDownloadUrl: (String) -> Unit,
    onToggleBanUser: (UserAccount) -> Unit,
    onAdjustBalance: (String, Double, String) -> Unit,
    onUpdateBotSettings: (Boolean, Int) -> Unit,
    onUpdatePaymentConfig: (String, String, String, String, String) -> Unit,
    onApproveTransaction: (TransactionRecord) -> Unit,
    onRejectTransaction: (TransactionRecord) -> Unit,
    onExitAdmin: () -> Unit
) {
    // This gate depends only on the flag passed in. A correct PIN shows the panel only after the
    // caller sets isAdminAuthenticated to true, which recomposes this function.
    if (!isAdminAuthenticated) {
        // This state lives only inside this branch, so the typed PIN is dropped once
        // authentication succeeds and the branch leaves composition.
        var pin by remember { mutableStateOf("") }
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
        ) {
            Text("অ্যাডমিন লগইন", style = MaterialTheme.typography.titleLarge.copy(color = goldAccent, fontWeight = FontWeight.Bold))
            GoldTextField(pin, { pin = it }, "অ্যাডমিন পিন", isPassword = true, singleLine = false)
            // Sends the PIN text as typed, and an empty field is sent too. Nothing on screen
            // changes unless the caller flips the authentication flag.
            GoldOutlinedButton("প্রবেশ করুন") { onCheckPin(pin) }
            // Back uses the same onExitAdmin as the panel's exit button, so it works before login
            // as well.
            GoldOutlinedButton("ফিরে যান", onExitAdmin)
        }
        // The early return keeps the panel's state and list from being composed at all before
        // authentication.
        return
    }

    // With no config yet, the fields start from AdminConfig's defaults. Because the states below
    // are keyed on adminConfig, they are all reset to the real values once a non-null config
    // arrives.
    val config = adminConfig ?: AdminConfig()
    // Keying on adminConfig means unsaved edits in every section are lost whenever the caller
    // passes a config that differs from the previous one, for example after another section's
    // save.
    var appOpen by remember(adminConfig) { mutableStateOf(config.isAppOpen) }
    var maintenanceNotice by remember(adminConfig) { mutableStateOf(config.maintenanceNotice) }
    var broadcast by remember(adminConfig) { mutableStateOf(config.globalBroadcastNotice) }
    var telegramLink by remember(adminConfig) { mutableStateOf(config.telegramSupportLink) }
    var telegramUsername by remember(adminConfig) { mutableStateOf(config.telegramSupportUsername) }
    var videoUrl by remember(adminConfig) { mutableStateOf(config.howToPlayVideoUrl) }
    var downloadUrl by remember(adminConfig) { mutableStateOf(config.appDownloadUrl) }
    var botEnabled by remember(adminConfig) { mutableStateOf(config.isBotEnabled) }
    // Held as text so the field can be edited freely. It is converted back to an Int only when
    // saved.
    var botWinRate by remember(adminConfig) { mutableStateOf(config.botWinRatePercent.toString()) }
    var bkashNumber by remember(adminConfig) { mutableStateOf(config.bkashNumber) }
    var bkashType by remember(adminConfig) { mutableStateOf(config.bkashType) }
    var nagadNumber by remember(adminConfig) { mutableStateOf(config.nagadNumber) }
    var nagadType by remember(adminConfig) { mutableStateOf(config.nagadType) }
    var qrNotice by remember(adminConfig) { mutableStateOf(config.banglaQrNotice) }

    // The setting sections are single items, and the three lists below are lazy items, so long
    // user or transaction lists are composed only as they scroll into view.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("অ্যাডমিন প্যানেল", style = MaterialTheme.typography.titleLarge.copy(color = goldAccent, fontWeight = FontWeight.Bold))
                GoldOutlinedButton("অ্যাডমিন প্যানেল থেকে বের হন", onExitAdmin)
            }
        }
        item {
            AdminSection("অ্যাপ স্ট্যাটাস") {
                // The switch changes only local state. The app's open status changes only when the
                // save button below sends it together with the notice.
                AdminSwitch("অ্যাপ চালু (Open)", appOpen) { appOpen = it }
                GoldTextField(maintenanceNotice, { maintenanceNotice = it }, "মেইনটেন্যান্স নোটিশ", singleLine = false)
                GoldOutlinedButton("অ্যাপ স্ট্যাটাস সেভ করুন") { onUpdateMaintenance(appOpen, maintenanceNotice) }
            }
        }
        item {
            AdminSection("নোটিশ ব্রডকাস্ট") {
                GoldTextField(broadcast, { broadcast = it }, "ব্রডকাস্ট নোটিশ", singleLine = false)
                // Sends the broadcast text as it stands, including an empty string.
                GoldOutlinedButton("নোটিশ ব্রডকাস্ট করুন") { onBroadcastAlert(broadcast) }
            }
        }
        item {
            AdminSection("টেলিগ্রাম হেল্পলাইন") {
                GoldTextField(telegramLink, { telegramLink = it }, "টেলিগ্রাম লিংক", singleLine = false)
                GoldTextField(telegramUsername, { telegramUsername = it }, "টেলিগ্রাম ইউজারনেম", singleLine = false)
                // Link and username are always saved together, so saving an edit to one also
                // resends the current value of the other.
                GoldOutlinedButton("টেলিগ্রাম সেভ করুন") { onUpdateTelegram(telegramLink, telegramUsername) }
            }
        }
        item {
            AdminSection("লিংক সমূহ") {
                GoldTextField(videoUrl, { videoUrl = it }, "খেলার নিয়ম ভিডিও লিংক", singleLine = false)
                // The video and download links each have their own save button, so saving one
                // leaves the other link's unsaved edit untouched.
                GoldOutlinedButton("ভিডিও লিংক সেভ করুন") { onUpdateHowToPlayVideo(videoUrl) }
                GoldTextField(downloadUrl, { downloadUrl = it }, "অ্যাপ ডাউনলোড লিংক", singleLine = false)
                GoldOutlinedButton("ডাউনলোড লিংক সেভ করুন") { onUpdateDownloadUrl(downloadUrl) }
            }
        }
        item {
            AdminSection("বট সেটিংস") {
                AdminSwitch("বট চালু (Bot)", botEnabled) { botEnabled = it }
                GoldTextField(botWinRate, { botWinRate = it }, "বট জয়ের হার (%)", singleLine = false)
                GoldOutlinedButton("বট সেটিংস সেভ করুন") {
                    // Text that does not parse as an Int, such as "" or "12.5", sends nothing and
                    // shows no message. "40" sends the current bot switch value together with 40.
                    botWinRate.toIntOrNull()?.let { onUpdateBotSettings(botEnabled, it) }
                }
            }
        }
        item {
            AdminSection("পেমেন্ট সেটিংস") {
                GoldTextField(bkashNumber, { bkashNumber = it }, "বিকাশ নম্বর", singleLine = false)
                GoldTextField(bkashType, { bkashType = it }, "বিকাশ টাইপ", singleLine = false)
                GoldTextField(nagadNumber, { nagadNumber = it }, "নগদ নম্বর", singleLine = false)
                GoldTextField(nagadType, { nagadType = it }, "নগদ টাইপ", singleLine = false)
                GoldTextField(qrNotice, { qrNotice = it }, "কিউআর নোটিশ", singleLine = false)
                GoldOutlinedButton("পেমেন্ট সেটিংস সেভ করুন") {
                    // The five strings are passed by position, so this order must match the order
                    // the callback expects.
                    onUpdatePaymentConfig(bkashNumber, bkashType, nagadNumber, nagadType, qrNotice)
                }
            }
        }

        // The count is the size of the list passed in, so it drops only after the caller removes
        // an approved or rejected request.
        item { AdminHeader("পেন্ডিং রিকোয়েস্ট (${pendingTransactions.size})") }
        // Lazy list keys must be unique across the whole list, and Compose rejects duplicates. A
        // pending transaction also appears in allTransactions, so the "pending_", "user_" and
        // "all_" prefixes keep the same id from clashing between sections.
        items(pendingTransactions, key = { "pending_${it.id}" }) { tx ->
            AdminSection(adminTransactionLine(tx)) {
                // Shows the details needed to match a request against the payment it claims: the
                // user, the sender number and the transaction id.
                Text("ইউজার: ${tx.userId} • নম্বর: ${tx.senderNumber} • TrxID: ${tx.trxId}", style = MaterialTheme.typography.bodySmall.copy(color = textSecondary))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The whole record goes to the callback. The card stays until
                    // pendingTransactions no longer contains it.
                    Button(
                        onClick = { onApproveTransaction(tx) },
                        colors = ButtonDefaults.buttonColors(containerColor = winGreen, contentColor = Color.White)
                    ) { Text("অনুমোদন করুন") }
                    Button(
                        onClick = { onRejectTransaction(tx) },
                        colors = ButtonDefaults.buttonColors(containerColor = ludoRed, contentColor = Color.White)
                    ) { Text("বাতিল করুন") }
                }
            }
        }

        item { AdminHeader("ইউজার (${allUsers.size})") }
        items(allUsers, key = { "user_${it.userId}" }) { u ->
            var newBalance by remember(u.userId) { mutableStateOf("") }
            AdminSection("${u.userName} (${u.userId})") {
                // The balance is printed with Double's toString, so 1500 shows as "1500.0". A
                // banned user gets an extra marker and red text.
                Text(
                    "ফোন: ${u.userPhone} • ব্যালেন্স: ৳${u.balance}" + if (u.isBanned) " • ব্যানড" else "",
                    style = MaterialTheme.typography.bodySmall.copy(color = if (u.isBanned) ludoRed else textSecondary)
                )
                // The label follows u.isBanned as passed in, so it flips only after allUsers emits
                // the updated account. The callback receives the whole account, not just the id.
                GoldOutlinedButton(if (u.isBanned) "আনব্যান করুন" else "ব্যান করুন") { onToggleBanUser(u) }
                GoldTextField(newBalance, { newBalance = it }, "নতুন ব্যালেন্স", singleLine = false)
                GoldOutlinedButton("ব্যালেন্স সেট করুন") {
                    // Empty or non-numeric text sends nothing. "1500" sends 1500.0 with the user's
                    // id and a fixed reason string.
                    newBalance.toDoubleOrNull()?.let { onAdjustBalance(u.userId, it, "অ্যাডমিন প্যানেল") }
                }
            }
        }

        item { AdminHeader("সব লেনদেন (${allTransactions.size})") }
        // Read-only rows for every transaction, with the user id and status appended to the shared
        // summary line.
        items(allTransactions, key = { "all_${it.id}" }) { tx ->
            Text(
                "${adminTransactionLine(tx)} • ${tx.userId} • ${tx.status}",
                style = MaterialTheme.typography.bodySmall.copy(color = textPrimary)
            )
        }
    }
}

/**
 * Builds a summary line for a transaction. For example, a record with id 7 and amount 500.0 gives
 * "#7 <type> • <method> • ৳500.0", with the amount printed through Double's toString.
 */
private fun adminTransactionLine(tx: TransactionRecord): String =
    "#${tx.id} ${tx.type} • ${tx.method} • ৳${tx.amount}"

/**
 * A heading for each list section. It uses the gold bold style of the panel title, but at
 * titleMedium size.
 */
@Composable
private fun AdminHeader(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium.copy(color = goldAccent, fontWeight = FontWeight.Bold))
}

/**
 * A bordered card with a bold title, wrapping every settings block as well as each pending request
 * and user row. The caller's content is stacked below the title with 8 dp spacing.
 */
@Composable
private fun AdminSection(title: String, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
        border = BorderStroke(1.dp, gold80.copy(alpha = 0.5f))
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall.copy(color = gold80, fontWeight = FontWeight.Bold))
            content()
        }
    }
}

/** The whole row toggles, so the switch can be found and clicked by its text. */
@Composable
private fun AdminSwitch(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The toggleable modifier on the row makes a tap anywhere on the row call onCheckedChange with
    // the flipped value.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, color = textPrimary)
        // A null onCheckedChange makes the Switch display-only, so a tap is handled once by the
        // row and not a second time by the switch.
        Switch(checked = checked, onCheckedChange = null)
    }
}
