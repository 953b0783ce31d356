/*
 * Shows a black full-screen splash with a title over a backdrop of scrolling character columns,
 * then calls the caller's callback once three seconds have passed. SplashScreen layers
 * MatrixBackground under a centered Column holding the title and a TypewriterText line.
 * MatrixBackground lays out 20 MatrixColumn instances, and each one runs its own coroutine to
 * shift its characters. All state is held per composable instance through remember, so no state is
 * shared between columns.
 */
package com.example.echonet.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onSplashFinished: () -> Unit) {
    // Keyed on a constant, so the timer starts once when the splash enters composition and
    // recomposition does not restart it; if the screen leaves composition before 3000 ms, the
    // coroutine is cancelled and onSplashFinished is not called.
    LaunchedEffect(true) {
        delay(3000)
        onSplashFinished()
    }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // Emitted first inside the Box, so it is drawn beneath the title column.
        MatrixBackground()
        
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "ECHONET",
                style = MaterialTheme.typography.titleLarge.copy(
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 56.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 8.sp
                )
            )
            
            Spacer(modifier = Modifier.height(8.dp))
            
            TypewriterText(
                text = "SECURE_ULTRASONIC_LINK_ESTABLISHED...",
                modifier = Modifier.padding(horizontal = 32.dp)
            )
        }
    }
}

@Composable
fun TypewriterText(text: String, modifier: Modifier = Modifier) {
    var visibleText by remember { mutableStateOf("") }
    
    // Appends one character, then waits 50 ms, so the 37-character message passed below is fully
    // shown after about 1.8 s, inside the 3 s splash.
    LaunchedEffect(text) {
        for (char in text) {
            visibleText += char
            delay(50)
        }
    }
    
    Text(
        text = visibleText,
        modifier = modifier,
        style = MaterialTheme.typography.bodyLarge.copy(
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            fontFamily = FontFamily.Monospace
        )
    )
}

@Composable
fun MatrixBackground() {
    val characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789ｦｧｨｩｪｫｬｭｮｯｰｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜﾝ"
    // Number of columns across the screen; the 20 characters per column are fixed separately in
    // MatrixColumn.
    val columnCount = 20
    
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // SpaceEvenly in the Row spreads these columns across the full width with equal gaps.
        for (i in 0 until columnCount) {
            MatrixColumn(characters)
        }
    }
}

@Composable
fun MatrixColumn(characters: String) {
    val duration = remember { (2000..5000).random() }
    val delayVal = remember { (0..2000).random() }
    
    val infiniteTransition = rememberInfiniteTransition(label = "matrix")
    val yOffset by infiniteTransition.animateFloat(
        initialValue = -1f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(duration, delayMillis = delayVal, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "yOffset"
    )
    
    Canvas(modifier = Modifier
        .fillMaxHeight()
        .width(20.dp)) {
        
    }
    
    // Column of characters that scrolls by dropping the first one and appending a random one
    var currentChars by remember { mutableStateOf(List(20) { characters.random() }) }
    // Each column waits its own random 100 to 300 ms between shifts, so the columns drift out of
    // step; dropping one and appending one keeps the list at exactly 20 entries. The loop ends
    // only when the column leaves composition and the coroutine is cancelled.
    LaunchedEffect(Unit) {
        while(true) {
            delay((100..300).random().toLong())
            currentChars = currentChars.drop(1) + characters.random()
        }
    }

    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start
    ) {
        // Alpha is index / 20, so it rises from 0 for the top entry, which is fully transparent,
        // to 19/20 = 0.95 for the bottom one; the newest character, appended at the end, is drawn
        // the most opaque.
        currentChars.forEachIndexed { index, char ->
            val alpha = (index.toFloat() / 20f)
            Text(
                text = char.toString(),
                color = MaterialTheme.colorScheme.primary.copy(alpha = alpha),
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
