/*
 * Holds the refer-and-earn screen's fixed pieces of UI as composable lambdas in one object, so
 * each lambda is built once and the same instance is handed to slots on every recomposition. The
 * top bar, back icon, share button, apply button and code field take the small lambdas.
 * bonusCardItem and howItWorksItem each wrap a Card around a separate content lambda and are typed
 * to be placed as lazy list items.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.goldAccent
import com.example.ui.theme.gold80
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.surfaceElevated

/** Shared composable lambdas used by the refer screen. */
internal object ComposableSingletonsReferScreen {

    /**
     * Takes the title style from the theme and copies it, changing only color and weight, so size
     * and font still follow the theme.
     */
    val topBarTitle: @Composable () -> Unit = {
        Text(
            text = "রেফার অ্যান্ড আর্ন (Refer & Earn)",
            style = MaterialTheme.typography.titleLarge.copy(color = goldAccent, fontWeight = FontWeight.Bold)
        )
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts; the white tint is fixed rather than
     * taken from the theme.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * Has a ColumnScope receiver because it is passed as a Card's content lambda in bonusCardItem.
     */
    val bonusCardContent: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.linearGradient(
                        listOf(
                            Color(0xFF311042),
                            Color(0xFF1E1B4B),
                            Color(0xFF0F172A)
                        )
                    )
                )
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Stacks the gift badge, the headline and the description from the top, centering each
            // horizontally.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The clip comes before the background so the translucent fill is cut to the
                // circle, while the border draws its own circle with the same shape.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(goldAccent.copy(alpha = 0.2f))
                        .border(2.dp, goldAccent, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // At 36dp inside a 64dp circle, the icon leaves a 14dp margin on each side.
                    Icon(
                        imageVector = Icons.Filled.CardGiftcard,
                        contentDescription = "Gift",
                        modifier = Modifier.size(36.dp),
                        tint = goldAccent
                    )
                }
                // Separates the badge from the headline by 12dp, and the 8dp spacer below
                // separates the headline from the body text.
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "প্রতি রেফারে ৫০৳ নিশ্চিত বোনাস!",
                    style = MaterialTheme.typography.headlineSmall.copy(color = goldAccent, fontWeight = FontWeight.Black),
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The amounts here (100৳ minimum first deposit, 50৳ to each side) are repeated in
                // the third step below, so change both together.
                Text(
                    text = "আপনার রেফার কোড ব্যবহার করে যে কেউ একাউন্ট খুলে সর্বনিম্ন ১০০৳ বা তার বেশি প্রথম ডিপোজিট করলে, সে পাবে ৫০৳ বোনাস এবং আপনিও পাবেন ৫০৳ ইনস্ট্যান্ট ক্যাশ বোনাস!",
                    style = MaterialTheme.typography.bodyMedium.copy(color = Color(0xFFE2E8F0), fontSize = 13.sp, lineHeight = 20.sp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    /**
     * The shadow modifier uses the same 20dp rounded shape as the Card, so the shadow follows the
     * rounded corners. If the two shapes differed, the shadow outline would not match the card
     * edge.
     */
    val bonusCardItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 12.dp,
                    shape = RoundedCornerShape(20.dp)
                ),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = surfaceCard),
            border = BorderStroke(1.5.dp, gold80),
            content = bonusCardContent
        )
    }

    /**
     * Has a RowScope receiver so it fits a Button-style content slot; the 8dp spacer keeps the
     * icon and label apart in that row.
     */
    val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = "Share",
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "বন্ধুদের ইনভাইট ও শেয়ার করুন",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Has no receiver and no parameters, which suits a text field's placeholder slot; the text
     * shows a sample code format.
     */
    val codePlaceholder: @Composable () -> Unit = {
        Text("রেফার কোড দিন (যেমন: SL-20914)")
    }

    /**
     * Shares the RowScope receiver of shareButtonContent but sets only the weight, so the color
     * comes from the surrounding button.
     */
    val applyButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "যুক্ত করুন",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Has a ColumnScope receiver because howItWorksItem passes it as its Card's content.
     */
    val howItWorksContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // spacedBy puts 12dp between this heading and each step that follows, with none before
            // the first child or after the last, inside the 16dp padding.
            Text(
                text = "রেফারেল নিয়মাবলী (How it works)",
                style = MaterialTheme.typography.titleMedium.copy(color = goldAccent, fontWeight = FontWeight.Bold)
            )
            // The three ReferralStepItem calls each pass three strings, and their order on screen
            // is the step order, one to three.
            ReferralStepItem(
                "১",
                "রেফার কোড শেয়ার করুন",
                "আপনার ইউনিক রেফার কোডটি WhatsApp, Facebook বা মেসেজে বন্ধুদের কাছে পাঠান।"
            )
            ReferralStepItem(
                "২",
                "বন্ধু একাউন্ট খুলে কোড যোগ করবে",
                "বন্ধু অ্যাপে একাউন্ট খুলে রেফার কোডটি যুক্ত করবে।"
            )
            ReferralStepItem(
                "৩",
                "১০০৳ ডিপোজিটে সাথে সাথে ৫০৳ বোনাস!",
                "বন্ধু সর্বনিম্ন ১০০৳ বা তার বেশি প্রথম ডিপোজিট করলেই সে ৫০৳ বোনাস পাবে এবং আপনার ওয়ালেটেও সাথে সাথে ৫০৳ ক্যাশ বোনাস যুক্ত হবে!"
            )
        }
    }

    /**
     * Unlike bonusCardItem, this card has no shadow or border and uses the elevated surface color
     * with smaller 16dp corners.
     */
    val howItWorksItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = surfaceElevated),
            content = howItWorksContent
        )
    }
}
