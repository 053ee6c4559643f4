package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.data.model.AdminConfig
import com.example.ui.theme.GoldAccent
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

// Click handler for a deposit method option: stores the chosen method.
fun selectDepositMethod(method: String, depositMethod: MutableState<String>) {
    // The string is stored unchecked, so it must match the names methodLabel compares against to
    // get its own label.
    depositMethod.value = method
}

@Composable
fun methodLabel(method: String, isSelected: Boolean, brandColor: Color) {
    // Matching is exact and case-sensitive, and every other value, including an empty or unknown
    // method name, falls through to the Nagad label.
    val label = when {
        method == "Bangla QR" -> "বাংলা QR"
        method == "bKash" -> "বিকাশ পেমেন্ট"
        else -> "নগদ সেন্ড মানি"
    }
    // Only the selected option takes the brand colour; all others use TextPrimary.
    val textColor = if (isSelected) {
        brandColor
    } else {
        TextPrimary
    }

    Column(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            ),
            textAlign = TextAlign.Center
        )
    }
}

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
                color = GoldAccent,
                fontWeight = FontWeight.Bold
            ),
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(10.dp))

        // The clip comes before the background so the white fill follows the 16dp rounded corners,
        // and the border uses the same shape so it traces that clipped edge.
        Image(
            painter = painterResource(id = R.drawable.img_bangla_qr_red),
            contentDescription = "Bangla QR Code",
            modifier = Modifier
                .size(240.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .border(2.5.dp, GoldAccent, RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Fit
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Default notice when the admin config provides none
        val notice = adminConfig?.banglaQrNotice ?: "যেকোনো ব্যাংক অ্যাপ (যেমন: City Touch, Brac Astha, Cellfin, EBL Skybeauty ইত্যাদি) অথবা বিকাশ/নগদ অ্যাপ দি\u09dfে স্ক্যান করে টাকা পাঠান।"
        Text(
            text = notice,
            style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary),
            textAlign = TextAlign.Center
        )
    }
}
