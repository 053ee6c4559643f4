/*
 * Draws a centred maintenance notice with a retry button and an admin entry, and keeps no state of
 * its own. Retry only calls onRetry, so whether the app leaves this screen depends entirely on
 * what the caller does then. The notice text and support username come from the passed config, or
 * from a default AdminConfig when none is given.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Shown while the admin has closed the app. A null config falls back to AdminConfig()'s notice
 * and support username.
 */
@Composable
fun MaintenanceScreen(
    config: AdminConfig?,
    onRetry: () -> Unit,
    onAdminAccess: () -> Unit
) {
    // While config is null, a new AdminConfig() is built on every recomposition, and both text
    // lines read from shown rather than from config.
    val shown = config ?: AdminConfig()
    // spacedBy with Alignment.CenterVertically puts 16 dp between the card and the two buttons and
    // centres the whole group vertically. The column fills the screen and does not scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = surfaceCard),
            border = BorderStroke(1.5.dp, gold80.copy(alpha = 0.6f))
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text("🛠️ রক্ষণাবেক্ষণ চলছে", style = MaterialTheme.typography.titleLarge.copy(color = goldAccent, fontWeight = FontWeight.Bold))
                // TextAlign.Center keeps a notice that wraps onto several lines centred under the
                // title.
                Text(shown.maintenanceNotice, style = MaterialTheme.typography.bodyMedium.copy(color = textPrimary), textAlign = TextAlign.Center)
                Text("টেলিগ্রাম সাপোর্ট: ${shown.telegramSupportUsername}", style = MaterialTheme.typography.bodySmall.copy(color = textSecondary))
            }
        }
        Button(
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = goldAccent)
        ) {
            Text("আবার চেষ্টা করুন", color = darkNavyBg, fontWeight = FontWeight.Bold)
        }
        // The admin entry stays available during maintenance, and this screen runs no check before
        // calling onAdminAccess.
        OutlinedButton(
            onClick = onAdminAccess,
            modifier = Modifier.fillMaxWidth(),
            border = BorderStroke(1.dp, gold80)
        ) {
            Text("অ্যাডমিন প্যানেল", color = gold80)
        }
    }
}
