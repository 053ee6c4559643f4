/*
 * Acts as the root composable of the app: it subscribes to every state flow of the view model and
 * shows exactly one screen for the current navigation destination. Navigation works by calling
 * viewModel.navigateTo; the changed currentScreen flow then recomposes this function into a
 * different branch. A maintenance gate sits in front of the screen choice. A ban dialog is drawn
 * over whatever screen is showing. Toast messages from the view model are turned into snackbars.
 * Every user action on a screen is forwarded as a lambda to a matching view model method, so this
 * function keeps no navigation or game state of its own.
 */
package com.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.example.ui.screens.AdminPanelScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LeaderboardScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.LudoGameScreen
import com.example.ui.screens.MaintenanceScreen
import com.example.ui.screens.MatchmakingScreen
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.ReferScreen
import com.example.ui.screens.WalletScreen
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.ludoDarkCard
import com.example.ui.theme.ludoRed
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.NavigationDestination

/**
 * Needs no arguments besides the view model, because all data and all state changes go through it;
 * recomposition happens whenever any of the collected flows below emits.
 */
@Composable
fun SLLudoApp(
    viewModel: MainViewModel
) {
    // Each collectAsState subscribes for as long as this composable is in the composition, and
    // reading the delegated value makes a new emission recompose the function.
    val currentScreen by viewModel.currentScreen.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val allUsers by viewModel.allUsers.collectAsState()
    val allTransactions by viewModel.allTransactions.collectAsState()
    val pendingTransactions by viewModel.pendingTransactions.collectAsState()
    val adminConfig by viewModel.adminConfig.collectAsState()
    val isAdminAuthenticated by viewModel.isAdminAuthenticated.collectAsState()
    val leaderboard by viewModel.leaderboard.collectAsState()
    val liveWinningTicker by viewModel.liveWinningTicker.collectAsState()
    val selectedMode by viewModel.selectedMode.collectAsState()
    val matches by viewModel.tournamentMatches.collectAsState()
    val matchmakingState by viewModel.matchmakingState.collectAsState()
    // May be null, which is why the rematch handler below falls back to the match carried by the
    // GamePlay destination.
    val activeGameState by viewModel.activeGameState.collectAsState()

    // remember keeps one SnackbarHostState across recompositions; a new instance on each pass
    // would drop the snackbar currently showing and any queued behind it.
    val snackbarHostState = remember { SnackbarHostState() }

    // Listen for toast messages from viewmodel
    LaunchedEffect(Unit) {
        // The Unit key starts this collector once and does not restart it on recomposition.
        // showSnackbar suspends until the snackbar is dismissed or times out, so messages appear
        // one at a time and the next one is not collected until the current one is gone.
        viewModel.uiToastMessage.collect { msg ->
            snackbarHostState.showSnackbar(msg)
        }
    }

    // Intercept full app check
    val isAppClosedByAdmin = adminConfig != null && !adminConfig!!.isAppOpen && 
        currentScreen != NavigationDestination.AdminPanel

    // The Scaffold supplies the snackbar slot and the dark background; its innerPadding is applied
    // to the Box so screens are not drawn under the Scaffold's insets.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = darkNavyBg
    ) { innerPadding ->
        
        Box(modifier = Modifier.padding(innerPadding)) {

            // Main screen selection logic
            when {
                // The gate applies only once adminConfig has loaded with isAppOpen false; a null
                // config never blocks. While it applies, every destination except AdminPanel shows
                // the maintenance screen, including Login and AdminAuth. For example, with
                // isAppOpen = false and currentScreen = Wallet, this branch wins and the Wallet
                // screen is never composed.
                isAppClosedByAdmin && currentScreen != NavigationDestination.AdminPanel -> {
                    // onRetry goes to Home, which is still gated while the app is closed, so the
                    // user stays on this screen until the config changes. onAdminAccess goes to
                    // AdminPanel, the one destination the gate lets through.
                    MaintenanceScreen(
                        config = adminConfig,
                        onRetry = { viewModel.navigateTo(NavigationDestination.Home) },
                        onAdminAccess = { viewModel.navigateTo(NavigationDestination.AdminPanel) }
                    )
                }
                else -> {
                    // Binding the subject to screen lets the GamePlay branch read screen.match
                    // after the is-check narrows the type.
                    when (val screen = currentScreen) {
                        is NavigationDestination.Login -> {
                            // LoginScreen hands the social login result as (name, email), and
                            // loginWithGoogle takes (email, name), so the lambda swaps the order
                            // on purpose.
                            LoginScreen(
                                onSocialLogin = { name, email -> viewModel.loginWithGoogle(email, name) },
                                onPhoneLogin = { phone, pwd -> viewModel.loginWithPhone(phone, pwd) },
                                onPhoneRegister = { name, phone, pwd -> viewModel.registerWithPhone(name, phone, pwd) },
                                onAdminAccess = { viewModel.navigateTo(NavigationDestination.AdminPanel) }
                            )
                        }
                    
                        is NavigationDestination.Home -> {
                            // Tapping a tournament match only calls joinTournamentMatch here;
                            // which screen follows, such as Matchmaking or GamePlay, is decided by
                            // the view model through currentScreen.
                            HomeScreen(
                                user = currentUser,
                                adminConfig = adminConfig,
                                activeMode = selectedMode,
                                tournamentMatches = matches,
                                liveWinningTicker = liveWinningTicker,
                                onChangeMode = { viewModel.selectGameMode(it) },
                                onSelectTournamentMatch = { viewModel.joinTournamentMatch(it) },
                                onNavigateWallet = { viewModel.navigateTo(NavigationDestination.Wallet) },
                                onNavigateRefer = { viewModel.navigateTo(NavigationDestination.Refer) },
                                onNavigateLeaderboard = { viewModel.navigateTo(NavigationDestination.Leaderboard) },
                                onNavigateProfile = { viewModel.navigateTo(NavigationDestination.Profile) },
                                onAdminAccess = { viewModel.navigateTo(NavigationDestination.AdminPanel) }
                            )
                        }
                    
                        is NavigationDestination.Wallet -> {
                            // Receives the whole allTransactions list with no filtering by user in
                            // this function, along with adminConfig.
                            WalletScreen(
                                user = currentUser,
                                transactions = allTransactions,
                                adminConfig = adminConfig,
                                onBack = { viewModel.navigateTo(NavigationDestination.Home) },
                                onSubmitDeposit = { method, amt, senderNum, senderName -> viewModel.submitDeposit(method, amt, senderNum, senderName) },
                                onSubmitWithdraw = { method, amt, walletNum -> viewModel.submitWithdraw(method, amt, walletNum) }
                            )
                        }
                    
                        is NavigationDestination.Leaderboard -> {
                            // Shows the leaderboard flow next to currentUser; going back always
                            // leads to Home.
                            LeaderboardScreen(
                                players = leaderboard,
                                user = currentUser,
                                onBack = { viewModel.navigateTo(NavigationDestination.Home) }
                            )
                        }
                    
                        is NavigationDestination.Profile -> {
                            // Logout and the second-device simulation are forwarded without any
                            // navigation here, so the next screen depends on what the view model
                            // emits afterwards.
                            ProfileScreen(
                                user = currentUser,
                                adminConfig = adminConfig,
                                onBack = { viewModel.navigateTo(NavigationDestination.Home) },
                                onNavigateWallet = { viewModel.navigateTo(NavigationDestination.Wallet) },
                                onNavigateRefer = { viewModel.navigateTo(NavigationDestination.Refer) },
                                onChangePassword = { old, new -> viewModel.changeUserPassword(old, new) },
                                onSimulateDeviceSwitch = { viewModel.simulateLoginFromSecondDevice() },
                                onLogout = { viewModel.logout() }
                            )
                        }
                    
                        is NavigationDestination.Refer -> {
                            // The referral code text is passed unchanged to applyReferralCode; the
                            // result reaches the user through the toast flow or the updated
                            // currentUser.
                            ReferScreen(
                                user = currentUser,
                                adminConfig = adminConfig,
                                onBack = { viewModel.navigateTo(NavigationDestination.Home) },
                                onApplyCode = { viewModel.applyReferralCode(it) }
                            )
                        }
                    
                        is NavigationDestination.Matchmaking -> {
                            // Only matchmakingState is shown; cancelling is left entirely to
                            // cancelMatchmaking, which is expected to move currentScreen away.
                            MatchmakingScreen(
                                matchmakingState = matchmakingState,
                                onCancel = { viewModel.cancelMatchmaking() }
                            )
                        }
                    
                        is NavigationDestination.GamePlay -> {
                            // gameEvents is passed as the flow object itself rather than collected
                            // here, so the game screen consumes those events on its own. For a
                            // rematch, the match from the live game state is preferred; if
                            // activeGameState is already null, the match stored in the GamePlay
                            // destination is joined again instead.
                            LudoGameScreen(
                                gameState = activeGameState,
                                gameEvents = viewModel.gameEvents,
                                onRollDice = { viewModel.rollDice() },
                                onMoveToken = { viewModel.moveToken(it) },
                                onQuickChat = { viewModel.sendQuickChat(it) },
                                onExit = { viewModel.exitGameToHome() },
                                onRematch = { 
                                    val matchToStart = activeGameState?.match ?: screen.match
                                    viewModel.joinTournamentMatch(matchToStart) 
                                }
                            )
                        }
                    
                        is NavigationDestination.AdminAuth, is NavigationDestination.AdminPanel -> {
                            // AdminAuth and AdminPanel both render this same screen; the
                            // isAdminAuthenticated flag and onCheckPin, which calls
                            // checkAdminPassword, carry the PIN step. The screen is reachable even
                            // with no logged-in user and while the app is closed.
                            AdminPanelScreen(
                                isAdminAuthenticated = isAdminAuthenticated,
                                adminConfig = adminConfig,
                                allUsers = allUsers,
                                pendingTransactions = pendingTransactions,
                                allTransactions = allTransactions,
                                onCheckPin = { viewModel.checkAdminPassword(it) },
                                onUpdateMaintenance = { open, msg -> viewModel.updateAppMaintenanceStatus(open, msg) },
                                onBroadcastAlert = { viewModel.broadcastGlobalNotice(it) },
                                onUpdateTelegram = { url, user -> viewModel.updateTelegramHelplineConfig(url, user) },
                                onUpdateHowToPlayVideo = { viewModel.updateHowToPlayVideoUrl(it) },
                                onUpdateDownloadUrl = { viewModel.updateAppDownloadUrl(it) },
                                onToggleBanUser = { viewModel.toggleUserBanStatus(it) },
                                onAdjustBalance = { id, amt, rsn -> viewModel.adjustUserBalance(id, amt, rsn) },
                                onUpdateBotSettings = { active, rate -> viewModel.updateBotSettings(active, rate) },
                                onUpdatePaymentConfig = { m1, w1, m2, w2, qr -> viewModel.updatePaymentConfig(m1, w1, m2, w2, qr) },
                                onApproveTransaction = { viewModel.approveTransaction(it) },
                                onRejectTransaction = { viewModel.rejectTransaction(it) },
                                onExitAdmin = {
                                    viewModel.exitAdminPanel()
                                    if (currentUser != null) {
                                        // After exitAdminPanel, a logged-in user returns to Home.
                                        // currentUser is the value read at the last recomposition.
                                        viewModel.navigateTo(NavigationDestination.Home)
                                    } else {
                                        // With no logged-in user, leaving the admin panel leads
                                        // back to the login screen.
                                        viewModel.navigateTo(NavigationDestination.Login)
                                    }
                                }
                            )
                        }
                    
                        is NavigationDestination.Maintenance -> {
                            // The explicit Maintenance destination shows the same screen as the
                            // gate, even when adminConfig says the app is open.
                            MaintenanceScreen(
                                config = adminConfig,
                                onRetry = { viewModel.navigateTo(NavigationDestination.Home) },
                                onAdminAccess = { viewModel.navigateTo(NavigationDestination.AdminPanel) }
                            )
                        }
                    }
                }
            }
        }
        
        // Handle Ban Modal Checks
        if (currentUser != null && currentUser!!.isBanned) {
            // The ban dialog is drawn after the Box, so it overlays whichever screen is active.
            // Its empty onDismissRequest means back presses and taps outside do nothing. It
            // disappears only when currentUser becomes null or isBanned turns false, and the
            // logout button is its only action.
            AlertDialog(
                onDismissRequest = { },
                title = { 
                    Text(
                        text = "🚨 ACCOUNT BANNED", 
                        color = ludoRed,
                        style = MaterialTheme.typography.headlineMedium
                    ) 
                },
                text = { 
                    Text(
                        text = "Your account has been temporarily suspended by an administrator due to suspicious activity. You cannot access bets or withdraw wallet funds until appealed via Telegram Helpline.",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    ) 
                },
                containerColor = ludoDarkCard,
                confirmButton = {
                    Button(
                        onClick = { viewModel.logout() },
                        colors = ButtonDefaults.buttonColors(containerColor = ludoRed)
                    ) {
                        // Logout is the only action behind this label; no Telegram link is opened
                        // from this dialog.
                        Text("Logout / Appeal on Telegram", color = Color.White)
                    }
                }
            )
        }
    }
}
