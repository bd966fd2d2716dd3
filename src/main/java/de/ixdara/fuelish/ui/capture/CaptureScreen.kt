/*
 * Drives the receipt capture flow in Compose. A photo comes from the camera or the photo picker
 * and is written under filesDir/receipts. It is then handed to the view model's submit together
 * with a FileProvider URI. The view model's uiState picks which branch renders, and the composable
 * only reads that state and forwards user actions to submit, save and reset. On the camera path,
 * launchCamera must store the target file and URI in saveable state before launching, because the
 * result callback reads them back from there.
 */
package de.ixdara.fuelish.ui.capture

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import de.ixdara.fuelish.R
import de.ixdara.fuelish.data.JobStatusResponse
import de.ixdara.fuelish.ui.receipt.ReceiptReviewScreen
import java.io.File
import java.io.IOException

/**
 * Capture & review flow.
 *
 *  1. Idle — take a photo with the camera or pick one from the gallery.
 *  2. Uploading — shows the upload progress stage.
 *  3. Processing — shows one of the stages "preprocessing", "ocr" or "extracting" with its progress.
 *  4. Editing — the [ReceiptReviewScreen] review form; [onSaved] is called after saving.
 *  5. Error — shows the error message and lets the user reset.
 */
@Composable
fun CaptureScreen(
    onSaved: () -> Unit,
    viewModel: CaptureViewModel = viewModel(),
) {
    // collectAsState recomposes on each new state emitted by the view model, and the when below
    // switches on that snapshot.
    val ui by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Holds the captured file and its URI while waiting for the camera result, across recreation too.
    val pendingFile = rememberSaveable { mutableStateOf<File?>(null) }
    val pendingUri = rememberSaveable { mutableStateOf<Uri?>(null) }

    // TakePicture only reports a Boolean, so the file and URI come from the pending state set by
    // launchCamera; if capture was cancelled or failed, nothing is submitted.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val f = pendingFile.value
        val uri = pendingUri.value
        if (success && f != null && uri != null) viewModel.submit(f, uri)
    }

    // Reached only when the permission was missing at click time; on denial nothing happens and
    // the button can simply be pressed again.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera(context, takePicture, pendingFile, pendingUri)
    }

    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // A null copy means the image could not be opened or copied; the pick is then dropped
        // without any state change from this composable.
        val copy = copyPickedImageToReceiptsDir(context, uri) ?: return@rememberLauncherForActivityResult
        // FileProvider URI for the copied file, as on the camera path.
        val fileUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", copy)
        viewModel.submit(copy, fileUri)
    }

    // Binding ui to a local val lets the branches smart-cast s, which the delegated property
    // itself cannot be.
    when (val s = ui) {
        is CaptureUiState.Idle -> Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The permission is checked on every click rather than once, since it can be
                // revoked while the screen is alive.
                Button(onClick = {
                    val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    if (hasPermission) {
                        launchCamera(context, takePicture, pendingFile, pendingUri)
                    } else {
                        cameraPermission.launch(Manifest.permission.CAMERA)
                    }
                }) {
                    Text(stringResource(R.string.capture_take_photo))
                }
                Button(onClick = {
                    pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }) {
                    Text(stringResource(R.string.capture_choose_gallery))
                }
            }
        }

        is CaptureUiState.Uploading -> Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
            // The 0.2 fraction is the same one the Processing branch falls back to, so an unknown
            // stage looks like uploading.
            ProgressStage(stringResource(R.string.capture_stage_uploading), 0.2f)
        }

        is CaptureUiState.Processing -> Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
            // Maps the server stage to a label and a fixed fraction, for example "ocr" gives the
            // OCR label at 0.7; any other stage value falls back to the uploading label at 0.2.
            val (labelRes, progress) = when (s.stage) {
                JobStatusResponse.STATUS_PREPROCESSING -> R.string.capture_stage_preprocessing to 0.45f
                JobStatusResponse.STATUS_OCR -> R.string.capture_stage_ocr to 0.7f
                JobStatusResponse.STATUS_EXTRACTING -> R.string.capture_stage_extracting to 0.9f
                else -> R.string.capture_stage_uploading to 0.2f
            }
            ProgressStage(stringResource(labelRes), progress)
        }

        is CaptureUiState.Editing -> ReceiptReviewScreen(
            initial = s.draft,
            imageUri = s.imageUri,
            onSave = { edited -> viewModel.save(edited, onSaved) },
            saveLabel = stringResource(R.string.capture_save),
        )

        is CaptureUiState.Error -> Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.capture_stage_error, s.message))
                // The screen does not clear the error itself; it waits for the view model to emit
                // a new state after reset.
                Button(onClick = { viewModel.reset() }) {
                    Text(stringResource(R.string.capture_retry))
                }
            }
        }
    }
}

/**
 * Prepares a fresh target file, records it and its content URI for the TakePicture callback, then
 * opens the camera.
 */
private fun launchCamera(
    context: Context,
    takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingFile: MutableState<File?>,
    pendingUri: MutableState<Uri?>,
) {
    val dir = File(context.filesDir, "receipts").apply { mkdirs() }
    // The timestamp in the name keeps successive captures from overwriting each other's files.
    val file = File(dir, "capture-${System.currentTimeMillis()}.jpg")
    // The authority is built the same way as on the picker path so that both submit URIs from one
    // provider.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    // Both values must be set before launch, because the callback may run after recreation and
    // reads only this saved state.
    pendingFile.value = file
    pendingUri.value = uri
    takePicture.launch(uri)
}

/**
 * Copies the photo-picker's content URI into the app's `filesDir/receipts/` and returns the
 * resulting [File], or null if the image could not be opened or copied.
 */
private fun copyPickedImageToReceiptsDir(context: Context, source: Uri): File? { return try {
    // Uses the same directory as the camera path, with a "picked-" prefix to tell the sources
    // apart.
    val dir = File(context.filesDir, "receipts").apply { mkdirs() }
    val target = File(dir, "picked-${System.currentTimeMillis()}.jpg")
    val resolver = context.contentResolver
    // The elvis branch runs only when openInputStream returns null, since use returns the copied
    // byte count; use closes both streams even if copyTo throws.
    resolver.openInputStream(source)?.use { input ->
        target.outputStream().use { output -> input.copyTo(output) }
    } ?: return null
    target
} catch (_: IOException) {
    // An IOException while opening, creating or copying the file is reported as null, which the
    // picker callback treats as "ignore this pick".
    null
} }

@Composable
private fun ProgressStage(label: String, progress: Float) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(label)
        // Progress is passed as a lambda of a fixed value, so the bar jumps between stage
        // fractions rather than animating within a stage.
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
    }
}
