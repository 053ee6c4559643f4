/*
 * Two shared form controls that give the forms one gold-accented look. The text field is
 * controlled: it shows only the value its caller passes in and hands each edit back through
 * onValueChange, so the caller owns the text. The isPassword flag switches the field to masked
 * display, and singleLine defaults to true. The button only sets the width, border and text colour
 * of a Material OutlinedButton and passes the click straight through.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The full-width, gold-accented text field of the login, profile and admin forms. */
@Composable
fun GoldTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isPassword: Boolean = false,
    singleLine: Boolean = true
) {
    // Typing shows up only if the caller stores each new value and passes it back. Masking with
    // isPassword changes only how the text is drawn, so onValueChange still gets the plain text.
    // The unfocused border is white at alpha 0x33, about 20%.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = singleLine,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary,
            unfocusedTextColor = textPrimary,
            focusedBorderColor = goldAccent,
            unfocusedBorderColor = Color(0x33FFFFFF),
            focusedLabelColor = goldAccent,
            unfocusedLabelColor = textSecondary
        )
    )
}

/** The full-width, gold-outlined button of the home, profile and admin screens. */
@Composable
fun GoldOutlinedButton(text: String, onClick: () -> Unit) {
    // Only the width, the border and the text colour are set here, so the shape and other colours
    // come from the OutlinedButton defaults.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        border = BorderStroke(1.dp, gold80)
    ) {
        // The colour is set on the Text itself, so the label is gold80 regardless of the button's
        // content colour.
        Text(text, color = gold80)
    }
}
