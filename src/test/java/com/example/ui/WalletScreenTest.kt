package com.example.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.FreshDatabaseRule
import com.example.MainActivity
import com.example.runMainLooperUntil
import com.example.ui.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The wallet screen through the real app: signed in as seeded SL-10842 (balance 500), Home → Wallet. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class WalletScreenTest {
    @get:Rule(order = 0)
    val db = FreshDatabaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /** Lets Room, the view model and the composition (snackbar timers included) move on until [cond] holds. */
    private fun until(cond: () -> Boolean) = runMainLooperUntil(20_000) {
        rule.mainClock.advanceTimeBy(100)
        rule.waitForIdle()
        cond()
    }

    private fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, substring: Boolean = false) = until { shows(text, substring) }

    /** A snackbar toast shows [text]; waits until it is gone again, so it covers no button afterwards. */
    private fun toast(text: String) {
        waitFor(text, substring = true)
        until { !shows(text, substring = true) }
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun type(label: String, value: String) =
        rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    /** Home (guest) → a match card sends the guest to Login → phone login → Home → Wallet. */
    private fun openWalletSignedIn() {
        until { vm.allTransactions.value.size == 3 && shows("স্টার্টার ডুয়েট") }
        click("স্টার্টার ডুয়েট")
        waitFor("ফোন নম্বর দিয়ে লগইন")
        rule.onNodeWithText("ফোন নম্বর").performTextInput("01000000001")
        rule.onNodeWithText("পাসওয়ার্ড").performTextInput("123456")
        click("লগইন করুন")
        toast("✅ লগইন সফল হয়েছে! স্বাগতম Demo Player One")
        click("ওয়ালেট")
        waitFor("💰 ওয়ালেট & হিস্ট্রি")
        rule.onNodeWithText("৳500").assertExists()
    }

    /** History: the tab counts what the app hands the screen, and one card (one signed amount) stands per record. */
    private fun openHistoryAndCount(): Int {
        val records = vm.allTransactions.value
        click("ইতিহাস (${records.size})")
        val signedAmount = SemanticsMatcher("signed amount") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("[+-]৳\\d+").matches(it.text) }
        }
        records.forEach { rule.onNode(hasScrollAction()).performScrollToNode(hasText(it.note)) }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("বর্তমান ব্যালেন্স"))
        assertEquals(records.size, rule.onAllNodes(signedAmount).fetchSemanticsNodes().size)
        return records.size
    }

    @Test
    fun depositIsCheckedThenListedAsPendingFirstInHistory() {
        openWalletSignedIn()
        // Bangla QR is the default method; under 30 the view model refuses with its toast and writes nothing.
        rule.onNodeWithContentDescription("Bangla QR Code").assertExists()
        type("ডিপোজিট করার পরিমাণ (টাকা)", "20")
        type("অ্যাকাউন্ট / রেফারেন্স নম্বর", "REF12345")
        click("ডিপোজিট রিকোয়েস্ট করুন")
        toast("❌ সর্বনিম্ন ডিপোজিট ৩০ টাকা")
        assertEquals(3, vm.allTransactions.value.size)

        // A quick amount fills the field (100+ shows the bonus banner); submitting writes a PENDING deposit.
        click("1000")
        rule.onNodeWithText("🎉 ৫০% বোনাস সহ মোট জমা হবে: ৳1500").assertExists()
        type("ব্যাংকের নাম", "City Bank")
        click("ডিপোজিট রিকোয়েস্ট করুন")
        toast("✅ ডিপোজিট রিকোয়েস্ট সফল হয়েছে!")
        until { vm.allTransactions.value.size == 4 }

        assertEquals(4, openHistoryAndCount())
        val note = "বাংলা কিউআর (City Bank - REF12345)"
        rule.onNodeWithText(note).assertExists()
        rule.onNodeWithText("ডিপোজিট (Bangla QR)").assertExists()
        rule.onNodeWithText("+৳1000").assertExists()
        // Seeded PENDING records are two, so a third badge belongs to the new deposit.
        assertEquals(3, rule.onAllNodesWithText("অপেক্ষমাণ").fetchSemanticsNodes().size)
        // Newest first: the new deposit stands above the newest seeded record.
        val newTop = rule.onNodeWithText(note).fetchSemanticsNode().boundsInRoot.top
        val seededTop = rule.onNodeWithText("উত্তোলন রিকোয়েস্ট").fetchSemanticsNode().boundsInRoot.top
        assertTrue("new deposit at $newTop should be above $seededTop", newTop < seededTop)
    }

    @Test
    fun withdrawalAboveBalanceIsRefusedAndAValidOneIsRecorded() {
        openWalletSignedIn()
        click("উত্তোলন")
        click("নগদ")
        type("টাকা গ্রহণের Nagad নম্বর", "01000000001")
        type("উত্তোলনের পরিমাণ (টাকা)", "600")
        click("উত্তোলন রিকোয়েস্ট করুন")
        toast("❌ আপনার ব্যালেন্সে পর্যাপ্ত টাকা নেই")
        assertEquals(3, vm.allTransactions.value.size)
        rule.onNodeWithText("৳500").assertExists()

        type("উত্তোলনের পরিমাণ (টাকা)", "100")
        click("উত্তোলন রিকোয়েস্ট করুন")
        toast("✅ উত্তোলন রিকোয়েস্ট জমা হয়েছে!")
        until { vm.allTransactions.value.size == 4 && shows("৳400") }

        assertEquals(4, openHistoryAndCount())
        rule.onNodeWithText("উত্তোলন (Nagad)").assertExists()
        rule.onNodeWithText("-৳100").assertExists()
        rule.onNodeWithText("Nagad নম্বরে (01000000001) টাকা উত্তোলন রিকোয়েস্ট").assertExists()

        // Back returns Home.
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("রেফার করুন")
    }
}
