/*
 * Shows one scrolling column of account details, a password change form, a device-switch test,
 * support contact and logout, and forwards each action to a callback. The two password fields are
 * local remembered state that the change button reads at tap time; nothing here checks them or
 * clears them after the call. Only the Telegram button acts on its own, by starting an ACTION_VIEW
 * intent. ProfileCard and ProfileLine give each section the same frame and each field the same
 * label: value form.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.data.model.UserAccount
import com.example.ui.components.GoldOutlinedButton
import com.example.ui.components.GoldTextField
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.ludoRed
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * The signed-in account, a password change form, the second-device login test, the admin's
 * Telegram support and logout. A null user shows the guest line only.
 */
@Composable
fun ProfileScreen(
    user: UserAccount?,
    adminConfig: AdminConfig?,
    onBack: () -> Unit,
    onNavigateWallet: () -> Unit,
    onNavigateRefer: () -> Unit,
    onChangePassword: (String, String) -> Unit,
    onSimulateDeviceSwitch: () -> Unit,
    onLogout: () -> Unit
) {
    // Read during composition, because the Telegram onClick lambda cannot read LocalContext
    // itself.
    val context = LocalContext.current
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        GoldOutlinedButton("← ফিরে যান", onBack)
        Text("আমার প্রোফাইল", style = MaterialTheme.typography.titleLarge.copy(color = goldAccent, fontWeight = FontWeight.Bold))
        ProfileCard {
            // Every field goes through ProfileLine, which takes Strings only, so non-text values
            // are turned into strings inline below.
            if (user != null) {
                Text(user.userName, style = MaterialTheme.typography.titleLarge.copy(color = textPrimary, fontWeight = FontWeight.Bold))
                ProfileLine("ইউজার আইডি", user.userId)
                ProfileLine("ফোন", user.userPhone)
                ProfileLine("ইমেইল", user.userEmail)
                ProfileLine("ব্যালেন্স", "৳${user.balance}")
                // Played and won share one line: 10 played and 4 won shows as 10 (জয়: 4).
                ProfileLine("ম্যাচ খেলেছেন", "${user.matchesPlayed} (জয়: ${user.matchesWon})")
                ProfileLine("সক্রিয় ডিভাইস", user.activeDeviceId)
                ProfileLine("লগইন মাধ্যম", user.authProvider)
            } else {
                Text("গেস্ট: প্রোফাইল দেখতে লগইন করুন", style = MaterialTheme.typography.titleMedium.copy(color = textPrimary))
            }
        }
        GoldOutlinedButton("ওয়ালেট", onNavigateWallet)
        GoldOutlinedButton("রেফার করুন", onNavigateRefer)

        // The form is drawn for guests too, and its button still calls onChangePassword with
        // whatever was typed.
        ProfileCard {
            Text("পাসওয়ার্ড পরিবর্তন", style = MaterialTheme.typography.titleMedium.copy(color = goldAccent, fontWeight = FontWeight.Bold))
            GoldTextField(oldPassword, { oldPassword = it }, "পুরাতন পাসওয়ার্ড", isPassword = true)
            GoldTextField(newPassword, { newPassword = it }, "নতুন পাসওয়ার্ড", isPassword = true)
            // Both fields are read when tapped and passed in the order old, then new.
            Button(
                onClick = { onChangePassword(oldPassword, newPassword) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = goldAccent, contentColor = darkNavyBg)
            ) {
                Text("পাসওয়ার্ড পরিবর্তন করুন", fontWeight = FontWeight.Bold)
            }
        }

        // This screen does not change activeDeviceId itself. The device shown above updates only
        // when a new user is passed in.
        GoldOutlinedButton("২য় ডিভাইসে লগইন (টেস্ট)", onSimulateDeviceSwitch)

        // The support card needs a config. Its button opens the parsed telegramSupportLink with an
        // ACTION_VIEW intent, using the context read at the top.
        adminConfig?.let {
            ProfileCard {
                Text("টেলিগ্রাম সাপোর্ট", style = MaterialTheme.typography.titleMedium.copy(color = goldAccent, fontWeight = FontWeight.Bold))
                Text(it.telegramSupportUsername, style = MaterialTheme.typography.bodyMedium.copy(color = textPrimary))
                GoldOutlinedButton("টেলিগ্রামে যোগাযোগ করুন") {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.telegramSupportLink)))
                }
            }
        }

        // Logout is red with white text to set it apart from the gold buttons, and it only calls
        // onLogout.
        Button(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ludoRed, contentColor = Color.White)
        ) {
            Text("লগআউট", fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun ProfileCard(content: @Composable () -> Unit) {
    // The shared frame for each profile section stacks its content with 6 dp gaps.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
        border = BorderStroke(1.5.dp, gold80.copy(alpha = 0.6f))
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            content()
        }
    }
}

@Composable
private fun ProfileLine(label: String, value: String) {
    // Joins label and value with a colon: label ফোন with value X prints ফোন: X.
    Text("$label: $value", style = MaterialTheme.typography.bodyMedium.copy(color = textSecondary))
}
