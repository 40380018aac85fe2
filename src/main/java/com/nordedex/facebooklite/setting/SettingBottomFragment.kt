/*
 * Shows a bottom-sheet settings panel whose rows each flip a boolean preference held by Setting,
 * with each row's switch mirroring the stored value. onCreateView inflates the layout, then
 * onActivityCreated loads each stored flag into its switch, wires row taps to flip and persist it,
 * and recolors the labels when dark mode is stored as on. showTimeSet opens a single-choice dialog
 * for the notification interval. onCreateDialog hooks the sheet's drag callback so hiding it
 * dismisses the fragment and dragging it up shows the close icon.
 */
package com.nordedex.facebooklite.setting

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.nordedex.facebooklite.R
import com.nordedex.facebooklite.facebook.MainActivity
import com.nordedex.facebooklite.notification.WorkUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SettingBottomFragment : BottomSheetDialogFragment() {
    companion object {
        private val TAG = SettingBottomFragment::class.java.simpleName
    }

    /**
     * Set in onCreateView by casting the host activity; the cast throws if the fragment is hosted
     * by any activity other than MainActivity.
     */
    private var main: MainActivity? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        main = activity as MainActivity?

        return inflater.inflate(R.layout.fragment_setting_bottom, container, false)
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so every requireView() lookup
     * below finds its widget. Each setting row repeats one pattern: load the stored flag into the
     * switch first, then make the whole row clickable. On a tap the switch is flipped and its new
     * checked state is written back, so storage always ends up matching what is displayed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Switch>(R.id.swDarkMode).isChecked = Setting.get.get(context, Setting.Value.DARK_MODE)
        requireView().findViewById<View>(R.id.darkMode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<Switch>(R.id.swDarkMode).isChecked = !requireView().findViewById<Switch>(R.id.swDarkMode).isChecked
                Setting.get.update(context, Setting.Value.DARK_MODE, requireView().findViewById<Switch>(R.id.swDarkMode).isChecked)

                // A dark-mode change is applied by relaunching MainActivity rather than recoloring
                // in place; CLEAR_TOP finishes any activities above an existing MainActivity in
                // the task.
                startActivity(Intent(activity, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
        })

        requireView().findViewById<Switch>(R.id.swLoadImage).isChecked = Setting.get.get(context, Setting.Value.LOAD_IMAGE)
        requireView().findViewById<View>(R.id.loadImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<Switch>(R.id.swLoadImage).isChecked = !requireView().findViewById<Switch>(R.id.swLoadImage).isChecked
                Setting.get.update(context, Setting.Value.LOAD_IMAGE, requireView().findViewById<Switch>(R.id.swLoadImage).isChecked)
            }
        })

        requireView().findViewById<Switch>(R.id.swShowNotification).isChecked = Setting.get.get(context, Setting.Value.SHOW_NOTIFICATION)
        requireView().findViewById<View>(R.id.showNotification).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<Switch>(R.id.swShowNotification).isChecked = !requireView().findViewById<Switch>(R.id.swShowNotification).isChecked
                Setting.get.update(context, Setting.Value.SHOW_NOTIFICATION, requireView().findViewById<Switch>(R.id.swShowNotification).isChecked)
                // Turning notifications on starts listening with the stored interval in
                // milliseconds, and turning them off stops it, so the background work follows the
                // new switch state right away.
                if (requireView().findViewById<Switch>(R.id.swShowNotification).isChecked) {
                    WorkUtils.GET.listen(Setting.get.getTimeNotification(context))
                } else {
                    WorkUtils.GET.stopListen()
                }
            }
        })

        requireView().findViewById<Switch>(R.id.swVibrate).isChecked = Setting.get.get(context, Setting.Value.VIBRATE)
        requireView().findViewById<View>(R.id.vibrate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<Switch>(R.id.swVibrate).isChecked = !requireView().findViewById<Switch>(R.id.swVibrate).isChecked
                Setting.get.update(context, Setting.Value.VIBRATE, requireView().findViewById<Switch>(R.id.swVibrate).isChecked)
            }
        })

        requireView().findViewById<Switch>(R.id.swHideSponsored).isChecked = Setting.get.get(context, Setting.Value.HIDE_SPONSORED)
        requireView().findViewById<View>(R.id.hideSponsored).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<Switch>(R.id.swHideSponsored).isChecked = !requireView().findViewById<Switch>(R.id.swHideSponsored).isChecked
                Setting.get.update(context, Setting.Value.HIDE_SPONSORED, requireView().findViewById<Switch>(R.id.swHideSponsored).isChecked)
            }
        })

        requireView().findViewById<Switch>(R.id.swHideBirthday).isChecked = Setting.get.get(context, Setting.Value.HIDE_BIRTHDAY)
        requireView().findViewById<View>(R.id.hideBirthday).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<Switch>(R.id.swHideBirthday).isChecked = !requireView().findViewById<Switch>(R.id.swHideBirthday).isChecked
                Setting.get.update(context, Setting.Value.HIDE_BIRTHDAY, requireView().findViewById<Switch>(R.id.swHideBirthday).isChecked)
            }
        })
        // The interval row has no switch; it only opens the chooser dialog.
        requireView().findViewById<RelativeLayout>(R.id.timeShow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showTimeSet()
            }
        })

        // The recoloring happens once, at setup, based on the stored flag. Primary color goes to
        // the tt* labels and the lighter secondary color to the vl* labels. Both hex values are
        // fully opaque ARGB.
        if (Setting.get.get(context, Setting.Value.DARK_MODE)) {
            val colorTextPrimary = Color.parseColor("#FFF7F2F2")
            val colorTextSecondary = Color.parseColor("#FFD6D6D6")

            requireView().findViewById<TextView>(R.id.tta).setTextColor(colorTextPrimary)
            requireView().findViewById<TextView>(R.id.ttb).setTextColor(colorTextPrimary)
            requireView().findViewById<TextView>(R.id.ttc).setTextColor(colorTextPrimary)
            requireView().findViewById<TextView>(R.id.ttd).setTextColor(colorTextPrimary)
            requireView().findViewById<TextView>(R.id.tte).setTextColor(colorTextPrimary)
            requireView().findViewById<TextView>(R.id.ttf).setTextColor(colorTextPrimary)
            requireView().findViewById<TextView>(R.id.ttg).setTextColor(colorTextPrimary)

            requireView().findViewById<TextView>(R.id.vla).setTextColor(colorTextSecondary)
            requireView().findViewById<TextView>(R.id.vlb).setTextColor(colorTextSecondary)
            requireView().findViewById<TextView>(R.id.vlc).setTextColor(colorTextSecondary)
            requireView().findViewById<TextView>(R.id.vld).setTextColor(colorTextSecondary)
            requireView().findViewById<TextView>(R.id.vle).setTextColor(colorTextSecondary)
            requireView().findViewById<TextView>(R.id.vlf).setTextColor(colorTextSecondary)
            requireView().findViewById<TextView>(R.id.vlg).setTextColor(colorTextSecondary)
        }

        // The close icon starts hidden or shown according to onSlide below; tapping it dismisses
        // the sheet.
        requireView().findViewById<ImageView>(R.id.close_imageview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }

    /**
     * Builds a single-choice dialog whose checked row comes from getTimeIntNotification. A row tap
     * only updates the local time, and nothing is stored until OK is pressed.
     */
    private fun showTimeSet() {
        val builder = AlertDialog.Builder(context)


        // This stays the stored value unless a row is tapped before OK, because the single-choice
        // listener only fires on a tap. Pressing OK straight away keeps the stored value.
        var time: Int = Setting.get.getTimeNotification(context)

        val intervals = arrayOf<CharSequence>("Instant (High power)", "60 seconds", "2 minutes", "3 minutes", "5 minutes", "15 minutes ", "30 minutes ", "60 minutes ", "3 hours ", "6 hours ")
        // The tapped index is mapped to an interval in milliseconds. For example, index 8 gives
        // 3600 * 1000 * 3 = 10,800,000 ms. Index 0, labelled as instant, still gives 10,000 ms.
        // The largest value, 21,600,000 ms for index 9, fits easily in an Int. An index outside
        // 0..9 matches no branch and leaves time unchanged.
        builder.setSingleChoiceItems(intervals, Setting.get.getTimeIntNotification(context), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                when (i) {
                    0 -> time = 10 * 1000
                    1 -> time = 60 * 1000
                    2 -> time = 120 * 1000
                    3 -> time = 180 * 1000
                    4 -> time = 300 * 1000
                    5 -> time = 900 * 1000
                    6 -> time = 1800 * 1000
                    7 -> time = 3600 * 1000
                    8 -> time = 3600 * 1000 * 3
                    9 -> time = 3600 * 1000 * 6
                }
            }
        })

        // Persists the chosen interval. A listener that is already running with the old interval
        // is not restarted here.
        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                Setting.get.setTimeNotification(context, time)
            }
        })

        // With a null listener, Cancel just closes the dialog, and any row tapped before it is
        // discarded.
        builder.setNegativeButton("Cancel", null)

        builder.show()

    }


    /**
     * The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog. The sheet's
     * container is looked up in onShow because that is when the dialog's content exists.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                val d: BottomSheetDialog = dialog as BottomSheetDialog
                // design_bottom_sheet is the Material library's container id; the !! below throws
                // if the dialog's layout lacks it.
                val bottomSheet: FrameLayout? = d.findViewById(R.id.design_bottom_sheet)

                BottomSheetBehavior.from(bottomSheet!!).setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // When the user swipes the sheet fully away, the fragment is dismissed so
                        // it is removed rather than left attached with no visible sheet.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN)
                            dismiss()
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded).
                        // Above 0.5 the sheet is more than halfway from collapsed to expanded: at
                        // 0.7 the close icon shows, and at 0.3 or while dragging down toward
                        // hidden it is removed from layout.
                        if (slideOffset > 0.5) {
                            requireView().findViewById<ImageView>(R.id.close_imageview).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<ImageView>(R.id.close_imageview).visibility = View.GONE
                        }
                    }
                })
            }
        })

        return dialog
    }


}
