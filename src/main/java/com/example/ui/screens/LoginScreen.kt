/*
 * Collects credentials for three sign-in paths in separate cards and hands each set to its own
 * callback when that card's button is pressed. Each form keeps its own remembered text, so typing
 * in one card never touches another, and nothing is cleared after a press. LoginCard and
 * GoldButton are private helpers that give every card the same title, spacing and full-width gold
 * submit button.
 */
package com.example.ui.screens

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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.GoldTextField
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.surfaceCard

/**
 * Phone login, phone registration and a Google-style login by name and email. The last form
 * stands in for an account picker, since this build has no Google sign-in. The screen passes the
 * typed text on as it is; the view model and repository check it.
 */
@Composable
fun LoginScreen(
    onSocialLogin: (String, String) -> Unit,
    onPhoneLogin: (String, String) -> Unit,
    onPhoneRegister: (String, String, String) -> Unit,
    onAdminAccess: () -> Unit
) {
    // remember keeps these values across recompositions only; they are not saved when the activity
    // is recreated.
    var loginPhone by remember { mutableStateOf("") }
    var loginPassword by remember { mutableStateOf("") }
    var regName by remember { mutableStateOf("") }
    var regPhone by remember { mutableStateOf("") }
    var regPassword by remember { mutableStateOf("") }
    var googleName by remember { mutableStateOf("") }
    var googleEmail by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(
            text = "SL Ludo",
            style = MaterialTheme.typography.headlineLarge.copy(color = goldAccent, fontWeight = FontWeight.Black)
        )

        LoginCard("ফোন নম্বর দিয়ে লগইন") {
            GoldTextField(loginPhone, { loginPhone = it }, "ফোন নম্বর")
            GoldTextField(loginPassword, { loginPassword = it }, "পাসওয়ার্ড", isPassword = true)
            // The lambda reads loginPhone and loginPassword at tap time, so it always sends the
            // latest typed values, blank ones included.
            GoldButton("লগইন করুন") { onPhoneLogin(loginPhone, loginPassword) }
        }

        LoginCard("নতুন একাউন্ট রেজিস্ট্রেশন") {
            GoldTextField(regName, { regName = it }, "আপনার নাম")
            GoldTextField(regPhone, { regPhone = it }, "রেজিস্ট্রেশন ফোন নম্বর")
            GoldTextField(regPassword, { regPassword = it }, "নতুন পাসওয়ার্ড", isPassword = true)
            // The order is name, phone, password. All three are Strings, so a swapped order would
            // still compile.
            GoldButton("রেজিস্ট্রেশন করুন") { onPhoneRegister(regName, regPhone, regPassword) }
        }

        LoginCard("Google দিয়ে লগইন") {
            GoldTextField(googleName, { googleName = it }, "Google নাম")
            GoldTextField(googleEmail, { googleEmail = it }, "Google ইমেইল")
            // Name goes first and email second, and because both are Strings the compiler would
            // not catch a swap.
            GoldButton("Google দিয়ে চালিয়ে যান") { onSocialLogin(googleName, googleEmail) }
        }

        // The admin entry is offered before any login.
        OutlinedButton(onClick = onAdminAccess, border = BorderStroke(1.dp, gold80)) {
            Text("অ্যাডমিন প্যানেল", color = gold80)
        }
    }
}

@Composable
private fun LoginCard(title: String, content: @Composable () -> Unit) {
    // The content lambda runs inside the card's Column, so the caller's fields and button stack
    // under the title with 10 dp gaps.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
        border = BorderStroke(1.dp, gold80.copy(alpha = 0.5f))
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium.copy(color = goldAccent, fontWeight = FontWeight.Bold))
            content()
        }
    }
}

@Composable
private fun GoldButton(text: String, onClick: () -> Unit) {
    // Full width, with navy bold text on the gold container; all three submit buttons use it.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = goldAccent)
    ) {
        Text(text, color = darkNavyBg, fontWeight = FontWeight.Bold)
    }
}
