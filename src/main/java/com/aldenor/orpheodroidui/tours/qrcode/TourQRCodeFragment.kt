/*
 * Hosts a camera QR code scanner that matches the scanned text to a tour in the application's
 * current language and opens that tour. The reader view is built only once camera permission is
 * held, either when the view is created or after the permission result arrives. onResume starts
 * the camera or asks for permission, and onPause stops it. Each decoded code goes through
 * onQRCodeRead, which saves the match in shared preferences and checks an optional locked code
 * passed in the arguments. It then launches the tour and finishes the host activity, or shows at
 * most one error dialog per resume.
 */
package com.aldenor.orpheodroidui.tours.qrcode

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.zxing.client.android.camera.CameraManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.TourPresenter

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TourQRCodeFragment : Fragment(), QRCodeReaderView.OnQRCodeReadListener {

    private val LOG: Logger = LoggerFactory.getLogger(javaClass)

    private var tourId: String? = null

    private var qrCodeReaderView: QRCodeReaderView? = null

    /**
     * Set once an error dialog has been shown and cleared only in refresh, so repeated failed
     * scans show at most one dialog until the fragment resumes again.
     */
    private var showInvalidQrCodeDialog: Boolean = false
    private lateinit var qrcodeLayout: ViewGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        qrcodeLayout = inflater.inflate(R.layout.qrcode_layout, container, false) as ViewGroup
        // Does nothing while camera permission is missing; the view is then built from
        // onRequestPermissionsResult instead.
        initQrCodeReaderView()
        return qrcodeLayout
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        LOG.debug("onRequestPermissionsResult()")

        if (requestCode==MY_PERMISSIONS_REQUEST_CAMERA) {

            // An empty result array, as when the request is interrupted, gives null and leaves the
            // camera off.
            val integer = grantResults.firstOrNull()
            if (integer == PackageManager.PERMISSION_GRANTED) {
                initQrCodeReaderView()
                qrCodeReaderView?.startCamera()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onPause() {
        super.onPause()
        clear()
    }

    /**
     * The QRCode has been read by the view.
     * @param text of the QRCode
     * @param points QRCodeView points of the QRCode
     */
    override fun onQRCodeRead(text: String?, points: Array<PointF>) {
        // Cleared first so the id from an earlier scan cannot carry over into this one.
        this.tourId = null
        if (text.isNullOrBlank()) {
            // the scanned QRCode is empty or blank
            val message = TranslationManager.getInstance().getTranslationForDefaultLocale(context, "stop_qrcode_invalid_message")
            showInvalidQrCodeDialog(message)
            return
        }

        val application = TourMLManager.getInstance().currentApplication

        // search for the tour corresponding to the QRCode
        val references = application?.tourRefList ?: emptyList()
        // The first reference whose tour_qrcode equals the text and whose language matches the
        // application's language wins; the match is stored in shared preferences with the tour id
        // as key and the code as value.
        for (reference in references) {
            val qrCode = TourMLManager.getInstance().getProperty(reference, "tour_qrcode", null)
            if (qrCode == text && reference.lang == (activity!!.applicationContext as BrateriaApplication).language.lang) {
                this.tourId = reference.id
                activity!!.getSharedPreferences(TourQRCodeActivity.SHARED_PREF_FILE_TOUR_QRCODE, Context.MODE_PRIVATE).edit().putString(tourId, qrCode).apply()
                break
            }
        }

        if (this.tourId == null) {
            // the tour corresponding to the QRCode does not exist in the current language of the application
            val message = TranslationManager.getInstance().getTranslationForDefaultLocale(context, "stop_qrcode_invalid_message")
            showInvalidQrCodeDialog(message)
        } else {
            val activityTour = TourPresenter()
            // When the arguments carry a tour_qrcode, only that exact code opens the tour; any
            // other known code shows the locked-tour message instead.
            if (arguments?.containsKey("tour_qrcode") == true) {
                // a specific QRCode is expected
                if (arguments?.getString("tour_qrcode") == text) {
                    // QRCode corresponding to the locked tour
                    clear()
                    // The camera has just been stopped by clear(), so the scanner does not keep
                    // running while the tour activity starts and this activity finishes.
                    activityTour.startTourActivity(context, this.tourId, true, false)
                    activity?.finish()
                } else {
                    // QRCode not corresponding to the locked tour
                    val message = TranslationManager.getInstance().getTranslationForDefaultLocale(context, "tour_state_qrcode_locked_not_corresponding")
                    showInvalidQrCodeDialog(message)
                }
            } else {
                // no specific QRCode is expected
                clear()
                activityTour.startTourActivity(context, this.tourId, true, false)
                activity?.finish()
            }
        }
    }

    /**
     * Refresh the cameraView
     */
    private fun refresh(){
        this.showInvalidQrCodeDialog = false
        // Without permission, the result comes back through onRequestPermissionsResult, which
        // builds the view and starts the camera there.
        if (hasCameraPermission()) {
            // Still null if permission was never granted when the view was created, in which case
            // nothing starts here.
            qrCodeReaderView?.let { itQrCodeReaderView->
                resetPreViewCallback(itQrCodeReaderView)
                itQrCodeReaderView.startCamera()
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA)
        }
    }

    /**
     * Stop the cameraView
     */
    private fun clear(){
        this.qrCodeReaderView?.stopCamera()
    }

    /**
     * Resets the PreviewCallback on the passed QRCodeReaderView through reflection so that QRCode reading works again.
     *
     * @param qrCodeReaderView QRCodeReaderView whose PreviewCallback should be reset
     */
    private fun resetPreViewCallback(qrCodeReaderView: QRCodeReaderView) {
        // Failures are only printed, so refresh still starts the camera even if the callback could
        // not be reset.
        try {
            val cameraManagerField = QRCodeReaderView::class.java.getDeclaredField("mCameraManager")
            cameraManagerField.isAccessible = true
            val cameraManager = cameraManagerField.get(qrCodeReaderView) as CameraManager
            cameraManager.setPreviewCallback(qrCodeReaderView)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false while the fragment has no context, so callers treat a detached fragment as
     * lacking permission.
     */
    private fun hasCameraPermission() = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED }  ?: false

    private fun initQrCodeReaderView() {
        LOG.debug("initQrCodeReaderView()")

        if (!hasCameraPermission()) {
            return
        }

        // True only on the first build, so the hint animation plays once even if the view is built
        // again after a permission grant.
        val animationShow = qrCodeReaderView==null

        // Each call attaches a fresh qrcode_view to the root layout, and the field then points to
        // the newest reader view.
        val qrcodeViewLayout = layoutInflater.inflate(R.layout.qrcode_view, qrcodeLayout, true)
        qrCodeReaderView = qrcodeViewLayout.findViewById(R.id.qrcode_qrdecoderview)
        val qrcodeQrcodeAnimationView = qrcodeViewLayout.findViewById<ImageView>(R.id.qrcode_qrcode_animation)


        // Shrinks from three times the view's size down to zero, pivoting on the view's centre.
        val simpleScaleAnimation = ScaleAnimation(3f, 0f, 3f, 0f,
            Animation.RELATIVE_TO_SELF,.5f,
            Animation.RELATIVE_TO_SELF, .5f)

        // Integer division gives 333 ms per run; repeatCount 7 means 8 runs alternating direction,
        // about 2.7 s in total.
        simpleScaleAnimation.duration = 1000 / 3L
        simpleScaleAnimation.repeatCount = 7
        simpleScaleAnimation.repeatMode=Animation.REVERSE

        if (animationShow) {
            qrcodeQrcodeAnimationView?.startAnimation(simpleScaleAnimation)
        }

        qrCodeReaderView?.setOnQRCodeReadListener(this)

        qrCodeReaderView?.setQRDecodingEnabled(true)
        qrCodeReaderView?.setAutofocusInterval(2000L)
        qrCodeReaderView?.setBackCamera()
    }

    /**
     * A [AlertDialog] with a message
     * @param message
     */
    private fun showInvalidQrCodeDialog(message: String?) {
        // Skipped when a dialog was already shown since the last resume or when the fragment has
        // no context.
        if (!showInvalidQrCodeDialog && context != null) {
            this.showInvalidQrCodeDialog = true

            val title = TranslationManager.getInstance().getTranslationForDefaultLocale(context, "stop_qrcode_invalid_title")


            AlertDialog.Builder(context!!)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ui_ok), null)
                    .show()
        }
    }

    companion object {
        /**
         * Request code compared in onRequestPermissionsResult to recognise the camera permission
         * request.
         */
        private const val MY_PERMISSIONS_REQUEST_CAMERA = 1245
    }
}
