/*
 * Loads the photo off the main thread into a Result through produceState. On success it draws the
 * photo with pinch zoom and drag pan, held in two remembered states that a graphicsLayer applies.
 * Loading, the zoom state and the gesture detector are all keyed on uri. A new photo therefore
 * reloads and starts unzoomed and centred.
 */
package de.ixdara.fuelish.ui.receipt

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import de.ixdara.fuelish.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Upper limit of the scale factor; the lower limit of 1 keeps the photo from shrinking below its
 * laid-out size.
 */
private const val MAX_ZOOM = 5f

/** The photo at [uri], zoomed by pinching and moved by dragging; a message when it can't be opened. */
@Composable
fun ZoomableImage(uri: Uri, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // null while loading; a failure when the photo can't be read or decoded.
    val image by produceState<Result<ImageBitmap>?>(null, uri) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                // openInputStream can return null, and decodeStream returns null for data it can't
                // decode; either way bitmap ends up null.
                val bitmap = context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream)
                // checkNotNull turns that null into an exception, so runCatching yields a failure
                // and the message branch is shown.
                checkNotNull(bitmap).asImageBitmap()
            }
        }
    }
    var scale by remember(uri) { mutableFloatStateOf(1f) }
    var offset by remember(uri) { mutableStateOf(Offset.Zero) }
    // Nothing is drawn while the photo is still loading.
    val result = image ?: return
    result.onSuccess { bitmap ->
        Image(
            bitmap = bitmap,
            contentDescription = null,
            modifier = modifier
                .clipToBounds()
                .pointerInput(uri) {
                    // zoom is the factor since the previous event, so scale multiplies up. At 4, a
                    // pinch of 1.5 gives 6, which is clamped to 5, and pinching in below 1 stays
                    // at 1. The pan offset has no bounds.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale = (scale * zoom).coerceIn(1f, MAX_ZOOM)
                        offset += pan
                    }
                }
                .graphicsLayer {
                    // Applied in the graphics layer, so a gesture only redraws the image without
                    // laying it out again; clipToBounds keeps the enlarged photo inside its area.
                    scaleX = scale
                    scaleY = scale
                    translationX = offset.x
                    translationY = offset.y
                },
        )
    }.onFailure {
        // The Box reuses the caller's modifier, so the message takes the space the photo would
        // have had.
        Box(modifier, contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.receipt_photo_missing))
        }
    }
}
