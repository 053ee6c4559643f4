/*
 * Drives the real MainActivity through Compose test actions on a freshly seeded database, with one
 * test per user flow: guest login, registration and Google sign-in, the leaderboard, the profile,
 * referrals, the admin panel and maintenance mode. The helpers build on each other. texts reads
 * the rendered text of matching nodes, and shown and await poll it, with await calling pump
 * between polls to move the compose clock and run due main-looper work. node scrolls a target into
 * view before tap or type acts on it. toast waits for a snackbar to appear and then to vanish, so
 * the next tap is not blocked.
 */
package com.example.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.FreshDatabaseRule
import com.example.MainActivity
import com.example.ui.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Each screen's jobs driven through the real app, from a freshly seeded database. */
@RunWith(AndroidJUnit4::class)
class ScreensTest {
    /**
     * The outer rule (order 0) wraps the activity rule, so the database is reset before the app
     * launches.
     */
    @get:Rule(order = 0)
    val db = FreshDatabaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each matched node's Text entries are joined into one string per node, and a node without
     * Text gives an empty string, so callers can parse numbers out of whole rendered rows.
     */
    private fun texts(text: String, sub: Boolean = false) =
        rule.onAllNodesWithText(text, substring = sub).fetchSemanticsNodes()
            .map { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString { it.text } }

    private fun shown(text: String, sub: Boolean = false) = texts(text, sub).isNotEmpty()

    /** Advances both clocks until [text] is shown (or, with [gone], no longer shown). */
    private fun await(text: String, sub: Boolean = false, gone: Boolean = false) {
        // Allows 300 rounds of 100 ms compose time each, about 30 s, before the check fails with
        // the text that was never shown or never went.
        var rounds = 0
        // Loops while shown equals gone: with gone false it waits for the text to appear, with
        // gone true it waits for the text to disappear.
        while (shown(text, sub) == gone) {
            check(rounds++ < 300) { "'$text' ${if (gone) "still" else "never"} shown" }
            pump()
        }
    }

    /** One 100 ms step of the compose clock; the main looper runs what is due but its clock stays,
     * so the view model's 60 s promotional snackbar never comes up mid-test. */
    private fun pump() {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
        rule.mainClock.advanceTimeBy(100)
    }

    /** A snackbar message: waits for it and then for it to go, so it covers no control. */
    private fun toast(text: String) {
        await(text, sub = true)
        await(text, sub = true, gone = true)
    }

    /** The node with [text], scrolled into view (lazy lists are scrolled until it is composed). */
    private fun node(text: String, sub: Boolean = false): SemanticsNodeInteraction {
        // A lazy list composes only its visible items, so a missing text is first scrolled to in
        // the first scrollable node on screen; this relies on the target living in that container.
        if (!shown(text, sub)) rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = sub))
        return rule.onNodeWithText(text, substring = sub).performScrollTo()
    }

    private fun tap(text: String) {
        node(text).performClick()
        // Three pumps give 300 ms of compose time for the click handler and recomposition before
        // the caller's next step.
        repeat(3) { pump() }
    }
    /**
     * Text replacement overwrites the whole field, so typing into the same label again, as the
     * registration test does with the phone field, replaces the earlier value instead of appending
     * to it.
     */
    private fun type(label: String, value: String) { node(label).performTextReplacement(value) }

    private fun start() = await("SL Ludo টুর্নামেন্ট লাইভ", sub = true) // the seeded config has arrived

    private fun login(phone: String, password: String) {
        type("ফোন নম্বর", phone)
        type("পাসওয়ার্ড", password)
        tap("লগইন করুন")
    }

    /**
     * Tapping a match card as a guest routes to Login; after the phone login the helper waits out
     * the success snackbar and for Home to show balance 500.
     */
    private fun loginDemoPlayerOne() {
        start()
        tap("স্টার্টার ডুয়েট")
        login("01000000001", "123456")
        toast("✅ লগইন সফল হয়েছে!")
        await("ব্যালেন্স: ৳500.0")
    }

    private fun logout() {
        tap("প্রোফাইল")
        tap("লগআউট")
        toast("সফলভাবে লগআউট করা হয়েছে।")
    }

    /**
     * Only fills and submits the PIN; callers then check whether the panel or the error toast
     * follows.
     */
    private fun adminPin(pin: String) {
        await("অ্যাডমিন পিন")
        rule.onNodeWithText("অ্যাডমিন পিন").performTextReplacement(pin)
        rule.onNodeWithText("প্রবেশ করুন").performClick()
        repeat(3) { pump() }
    }

    @Test
    fun guestMatchLeadsToLoginAndPhoneLoginShowsNameAndBalance() {
        start()
        assertTrue(shown("গেস্ট: ম্যাচে যোগ দিতে লগইন করুন"))
        tap("স্টার্টার ডুয়েট")
        await("ফোন নম্বর দিয়ে লগইন")
        // The test expects this seeded number to be refused with the ban toast, and the next login
        // with a short password to get the wrong-password toast.
        login("01000000009", "123456")
        toast("❌ আপনার একাউন্টটি সাময়িকভাবে ব্যান করা হয়েছে।")
        login("01000000001", "1234")
        toast("❌ ভুল পাসওয়ার্ড!")
        login("01000000001", "123456")
        await("Demo Player One")
        await("ব্যালেন্স: ৳500.0")
    }

    @Test
    fun registrationAndGoogleLoginCreateAccounts() {
        start()
        tap("স্টার্টার ডুয়েট")
        type("আপনার নাম", "Rina Test")
        // Seven digits fails the 11-digit rule in the expected toast; the next attempt reuses a
        // seeded number, and only the third, an unused 11-digit number, creates an account that
        // starts at balance 0.0.
        type("রেজিস্ট্রেশন ফোন নম্বর", "0171111")
        type("নতুন পাসওয়ার্ড", "4321")
        tap("রেজিস্ট্রেশন করুন")
        toast("❌ সঠিক নাম, ১১ ডিজিটের ফোন নম্বর")
        type("রেজিস্ট্রেশন ফোন নম্বর", "01000000001")
        tap("রেজিস্ট্রেশন করুন")
        toast("❌ এই ফোন নম্বরে ইতিমধ্যে একাউন্ট রয়েছে!")
        type("রেজিস্ট্রেশন ফোন নম্বর", "01711111111")
        tap("রেজিস্ট্রেশন করুন")
        toast("🎉 একাউন্ট তৈরি সফল হয়েছে!")
        await("Rina Test")
        await("ব্যালেন্স: ৳0.0")
        logout()
        login("01711111111", "4321") // the new account is stored
        toast("✅ লগইন সফল হয়েছে! স্বাগতম Rina Test")
        logout()

        type("Google নাম", "Karim Google")
        type("Google ইমেইল", "karim@mail.example")
        tap("Google দিয়ে চালিয়ে যান")
        toast("✅ গুগল লগইন সফল হয়েছে! স্বাগতম Karim Google")
        await("ব্যালেন্স: ৳0.0")
        tap("প্রোফাইল")
        await("ইমেইল: karim@mail.example")
        await("লগইন মাধ্যম: GOOGLE")
    }

    @Test
    fun leaderboardListsFourteenRankedPlayersAndReRanksLive() {
        start()
        tap("লিডারবোর্ড")
        await("লিডারবোর্ড")
        // Sums the count after the last match-count label in each row, so any win awarded to any
        // row raises the total.
        fun matchesTotal() = texts("জয়ের হার:", sub = true).sumOf { it.substringAfterLast("ম্যাচ: ").toInt() }
        assertEquals(14, texts("জয়ের হার:", sub = true).size)
        val before = matchesTotal()
        // The repository awards a random player a win every 4.5 s of real time.
        val deadline = System.currentTimeMillis() + 12_000
        while (matchesTotal() == before) {
            check(System.currentTimeMillis() < deadline) { "leaderboard never updated" }
            Thread.sleep(200)
            rule.mainClock.advanceTimeBy(100)
        }
        assertEquals(14, texts("জয়ের হার:", sub = true).size)
        // Ranks must read #1 to #14 in order after the update, and the amounts below must be
        // sorted descending, so rows are ranked by amount.
        assertEquals((1..14).map { "#$it" }, texts("#", sub = true))
        // Every node containing ৳ is taken as a row amount, so this relies on no other text on
        // this screen carrying that sign.
        val amounts = texts("৳", sub = true).map { it.removePrefix("৳").toDouble() }
        assertEquals(14, amounts.size)
        assertEquals(amounts.sortedDescending(), amounts)
    }

    @Test
    fun profileChangesPasswordAndSecondDeviceEvictsSession() {
        loginDemoPlayerOne()
        tap("প্রোফাইল")
        // A wrong old password must be refused; after the real change the old password fails and
        // only the new one logs in.
        type("পুরাতন পাসওয়ার্ড", "000000")
        type("নতুন পাসওয়ার্ড", "654321")
        tap("পাসওয়ার্ড পরিবর্তন করুন")
        toast("❌ পুরাতন পাসওয়ার্ড সঠিক নয়!")
        type("পুরাতন পাসওয়ার্ড", "123456")
        tap("পাসওয়ার্ড পরিবর্তন করুন")
        toast("✅ পাসওয়ার্ড সফলভাবে পরিবর্তিত হয়েছে!")
        tap("লগআউট")
        toast("সফলভাবে লগআউট করা হয়েছে।")
        login("01000000001", "123456")
        toast("❌ ভুল পাসওয়ার্ড!")
        login("01000000001", "654321")
        toast("✅ লগইন সফল হয়েছে!")
        await("ব্যালেন্স: ৳500.0")

        tap("প্রোফাইল")
        // The test button simulates another device taking the session, which ends this one and
        // returns to the phone login screen.
        tap("২য় ডিভাইসে লগইন (টেস্ট)")
        toast("⚠️ সতর্কতা: অন্য একটি ডিভাইসে")
        await("ফোন নম্বর দিয়ে লগইন")
    }

    @Test
    fun referralAppliesAnotherUsersCodeOnce() {
        loginDemoPlayerOne()
        tap("রেফার করুন")
        await("SL-10842") // the user's own code
        fun apply(code: String, reply: String) {
            type("বন্ধুর রেফার কোড", code)
            tap("যুক্ত করুন")
            toast(reply)
        }
        // Own code refused, unknown code refused, then a lower-case code padded with spaces is
        // accepted and echoed in upper case, and any further code is refused because one is
        // already applied.
        apply("SL-10842", "❌ আপনি নিজের রেফার কোড নিজে ব্যবহার করতে পারবেন না!")
        apply("SL-00000", "❌ এই রেফার কোডটি সঠিক নয়!")
        apply(" sl-20914 ", "✅ রেফার কোড 'SL-20914' সফলভাবে যুক্ত হয়েছে!")
        apply("SL-30478", "⚠️ আপনি ইতিমধ্যে 'SL-20914' রেফার কোড ব্যবহার করেছেন!")
    }

    @Test
    fun adminPinGuardsPanelAndApprovingRequestedDepositCreditsUser() {
        loginDemoPlayerOne()
        tap("ওয়ালেট")
        type("ডিপোজিট করার পরিমাণ (টাকা)", "100")
        type("ব্যাংকের নাম", "City Bank")
        type("অ্যাকাউন্ট / রেফারেন্স নম্বর", "REF12345")
        tap("ডিপোজিট রিকোয়েস্ট করুন")
        toast("✅ ডিপোজিট রিকোয়েস্ট সফল হয়েছে!")
        rule.onNodeWithContentDescription("Back").performClick()
        await("ব্যালেন্স: ৳500.0") // a request alone credits nothing

        tap("অ্যাডমিন প্যানেল")
        adminPin("ADMIN_PASSWORD_PLACEHOLDER")
        await("অ্যাপ স্ট্যাটাস")

        node("ইউজার: SL-10842", sub = true) // the newest pending request comes first
        // Index 0 is the top approve button, which belongs to the newest pending request located
        // just above.
        rule.onAllNodesWithText("অনুমোদন করুন")[0].performScrollTo().performClick()
        toast("অনুমোদিত হয়েছে!")
        tap("অ্যাডমিন প্যানেল থেকে বের হন")
        await("ব্যালেন্স: ৳650.0") // 100 plus the 50 % first-deposit bonus

        tap("অ্যাডমিন প্যানেল") // the exit ended the admin session: the PIN is asked again
        await("অ্যাডমিন লগইন")
        adminPin("1234")
        toast("❌ ভুল অ্যাডমিন পাসওয়ার্ড!")
        assertTrue(shown("অ্যাডমিন লগইন"))
        adminPin("ADMIN_PASSWORD_PLACEHOLDER")
        await("অ্যাপ স্ট্যাটাস")
    }

    @Test
    fun closingTheAppShowsUsersMaintenanceWithTheNewNotice() {
        val notice = "সার্ভার আপগ্রেড চলছে, রাত ১০টায় ফিরবে"
        loginDemoPlayerOne()
        tap("অ্যাডমিন প্যানেল")
        adminPin("ADMIN_PASSWORD_PLACEHOLDER")
        await("অ্যাপ স্ট্যাটাস")
        // Tapping the Open toggle switches the status to closed before saving, as the Closed toast
        // confirms.
        tap("অ্যাপ চালু (Open)")
        type("মেইনটেন্যান্স নোটিশ", notice)
        tap("অ্যাপ স্ট্যাটাস সেভ করুন")
        toast("অ্যাপ মেইনটেন্যান্সে দেওয়া হয়েছে (Closed)")
        tap("অ্যাডমিন প্যানেল থেকে বের হন")
        await("🛠️ রক্ষণাবেক্ষণ চলছে")
        await(notice)
        assertFalse(shown("ব্যালেন্স: ৳500.0"))
        rule.onNodeWithText("আবার চেষ্টা করুন").performClick() // still closed: the maintenance screen stays
        repeat(10) { pump() }
        await(notice)
        assertFalse(shown("ব্যালেন্স: ৳500.0"))

        // The admin opens the app again while the user waits; retry then shows Home.
        ViewModelProvider(rule.activity)[MainViewModel::class.java].updateAppMaintenanceStatus(true, "")
        // The empty notice removes the old text, which shows that the new config reached the
        // screen; the maintenance screen itself stays until retry is tapped.
        await(notice, gone = true)
        rule.onNodeWithText("আবার চেষ্টা করুন").performClick()
        await("ব্যালেন্স: ৳500.0")
    }
}
