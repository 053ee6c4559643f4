/*
 * Builds the referral page as a Scaffold with a top bar over a LazyColumn of five items. The
 * user's code is the user id, which can be copied to the clipboard or put into a plain-text share.
 * The friend's code typed into the field is kept in remembered state and sent to onApplyCode
 * unchanged. The title, back icon, bonus card, how-it-works block, placeholder and button labels
 * are taken from ComposableSingletonsReferScreen, while the items that read user or config data
 * are written inline. ReferralStepItem draws one numbered step.
 */
package com.example.ui.screens

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.data.model.UserAccount
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.ludoBlue
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.surfaceElevated
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen

/**
 * The user's own referral code (the user id, which getUserByReferralCode looks up), its copy and
 * share, the referral count and earnings, and the field that applies a friend's code. The fixed
 * pieces come from ComposableSingletonsReferScreen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferScreen(
    user: UserAccount?,
    adminConfig: AdminConfig?,
    onBack: () -> Unit,
    onApplyCode: (String) -> Unit
) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    // A guest gets an empty code, so the copy and share buttons still work but carry no code.
    val myCode = user?.userId ?: ""
    var codeInput by remember { mutableStateOf("") }

    // containerColor paints the navy background behind the list, and the padding the Scaffold
    // supplies keeps the list clear of the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsReferScreen.topBarTitle,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsReferScreen.backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = surfaceElevated)
            )
        },
        containerColor = darkNavyBg
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item(content = ComposableSingletonsReferScreen.bonusCardItem)
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = surfaceCard),
                    border = BorderStroke(1.dp, gold80.copy(alpha = 0.6f))
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("আপনার রেফার কোড", style = MaterialTheme.typography.bodyMedium.copy(color = textSecondary))
                        Text(myCode, style = MaterialTheme.typography.headlineSmall.copy(color = goldAccent, fontWeight = FontWeight.Black))
                        // Copies myCode exactly as shown, which is empty for a guest, and no
                        // confirmation is shown afterwards.
                        OutlinedButton(
                            onClick = { clipboardManager.setText(AnnotatedString(myCode)) },
                            border = BorderStroke(1.dp, gold80)
                        ) {
                            Text("কোড কপি করুন", color = gold80)
                        }
                        // Through the elvis defaults, guests see a referral count of 0 and
                        // earnings of ৳0.0.
                        Text("মোট রেফার: ${user?.referralCount ?: 0}", style = MaterialTheme.typography.bodyMedium.copy(color = textPrimary))
                        Text("রেফার আয়: ৳${user?.referralEarnings ?: 0.0}", style = MaterialTheme.typography.bodyMedium.copy(color = winGreen))
                    }
                }
            }
            item {
                // The share text is built at tap time from myCode and the config's download link.
                // With no config, the link part is left empty.
                Button(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            // The bonus amount in this message is fixed text and is not read from
                            // adminConfig.
                            putExtra(Intent.EXTRA_TEXT, "আমার রেফার কোড $myCode দিয়ে একাউন্ট খুলুন এবং ৫০৳ বোনাস নিন! ডাউনলোড: ${adminConfig?.appDownloadUrl ?: ""}")
                        }
                        context.startActivity(Intent.createChooser(send, null))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = ludoBlue),
                    content = ComposableSingletonsReferScreen.shareButtonContent
                )
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = codeInput,
                        onValueChange = { codeInput = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("বন্ধুর রেফার কোড") },
                        placeholder = ComposableSingletonsReferScreen.codePlaceholder,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = goldAccent,
                            unfocusedBorderColor = Color(0x33FFFFFF),
                            focusedLabelColor = goldAccent,
                            unfocusedLabelColor = textSecondary
                        )
                    )
                    // The code goes out exactly as typed, spaces and letter case included, and the
                    // field is not cleared afterwards.
                    Button(
                        onClick = { onApplyCode(codeInput) },
                        colors = ButtonDefaults.buttonColors(containerColor = goldAccent, contentColor = darkNavyBg),
                        content = ComposableSingletonsReferScreen.applyButtonLabel
                    )
                }
            }
            // The how-it-works block is the last item in the list.
            item(content = ComposableSingletonsReferScreen.howItWorksItem)
        }
    }
}

/** One numbered step of the how-it-works card: the number in a gold circle, then title and text. */
@Composable
fun ReferralStepItem(number: String, title: String, text: String) {
    // number is a String, so the caller decides its form, for example Bangla digits. It is centred
    // in a 28 dp gold circle, with the title and text stacked beside it.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Box(
            modifier = Modifier.size(28.dp).background(goldAccent, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(number, color = darkNavyBg, fontWeight = FontWeight.Bold)
        }
        Column {
            Text(title, style = MaterialTheme.typography.titleSmall.copy(color = textPrimary, fontWeight = FontWeight.Bold))
            Text(text, style = MaterialTheme.typography.bodySmall.copy(color = textSecondary))
        }
    }
}
