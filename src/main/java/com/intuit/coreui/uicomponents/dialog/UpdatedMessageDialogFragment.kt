package com.intuit.coreui.uicomponents.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.intuit.coreui.R
import com.intuit.coreui.utils.setExtendedHtmlText

/**
 * Shows a message dialog with an optional title, message, note, image or animation, and up to
 * three buttons, all read from arguments filled by Builder. A button tap dismisses the dialog
 * first and then reports its action to attachedListener.
 */
class UpdatedMessageDialogFragment : DialogFragment() {
    internal var attachedListener: MessageDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(getDialogLayout(arguments))
        val dialog = builder.create()
        // A missing flag or missing arguments both fall back to true, so a touch outside closes
        // the dialog unless setDismissable(false) was called.
        dialog.setCanceledOnTouchOutside(arguments?.getBoolean(kMessageDialogIsDismissible, true) ?: true)
        return dialog
    }

    @Suppress("DEPRECATION")
    private fun getDialogLayout(arguments: Bundle?): View {

        // Builder.build() always stores the request code. This is null only when the fragment has
        // no arguments at all.
        val requestCode = arguments?.getInt(kMessageDialogRequestCode)
        val title = arguments?.getString(kMessageDialogTitle, null)
        val message = arguments?.getCharSequence(kMessageDialogMessageAsSpan)
        val messageText = arguments?.getString(kMessageDialogMessageAsString)
        val notes = arguments?.getString(kMessageDialogNote)

        val primaryButtonText = arguments?.getString(kMessageDialogPrimaryButtonText, null)
        val secondaryButtonText = arguments?.getString(kMessageDialogSecondaryButtonText, null)
        val tertiaryButtonText = arguments?.getString(kMessageDialogTertiaryButtonText, null)
        // Any value other than LinearLayout.VERTICAL takes the horizontal branch below, not only
        // LinearLayout.HORIZONTAL.
        val buttonOrientation = arguments?.getInt(kMessageDialogButtonOrientation, LinearLayout.VERTICAL)
        val isPrimaryButtonDestructive = arguments?.getBoolean(kMessageDialogPrimaryButtonDestructive, false)
        val isSecondPrimaryButton = arguments?.getBoolean(kMessageDialogSecondaryButtonWithPrimaryAction, false)
        // -1 marks "no image" for the check further down.
        val imageDrawable = arguments?.getInt(kMessageDialogImage, -1) ?: -1
        val animationPath = arguments?.getString(kAnimationDialogImage)
        val animationImageAssetPath = arguments?.getString(kAnimationDialogImageAssets)

        // Inflated with no parent because the AlertDialog supplies the container through
        // setView().
        val view = LayoutInflater.from(context).inflate(R.layout.layout_message_dialog, null)

        val tvDialogTitle: TextView = view.findViewById(R.id.tvDialogTitle)
        val tvDialogMessage: TextView = view.findViewById(R.id.tvDialogMessage)
        val tvDialogNote: TextView = view.findViewById(R.id.tvDialogNote)
        val ivDialog: ImageView = view.findViewById(R.id.ivDialog)
        val lavAnimation: LottieAnimationView = view.findViewById(R.id.lavAnimation)
        val llMessageDialog : LinearLayout = view.findViewById(R.id.llMessageDialog)


        if (!title.isNullOrEmpty()) {
            tvDialogTitle.text = title
            tvDialogTitle.visibility = View.VISIBLE
        } else {
            tvDialogTitle.visibility = View.GONE
        }

        // A string message wins over a span message. Builder lets only the first of the two be
        // stored, but both are checked here in case arguments were set another way.
        if (!messageText.isNullOrEmpty()) {
            // The string is rendered as extended HTML. LinkMovementMethod is set so that links in
            // it respond to taps.
            tvDialogMessage.setExtendedHtmlText(messageText)
            tvDialogMessage.visibility = View.VISIBLE
            tvDialogMessage.movementMethod = LinkMovementMethod.getInstance()
        } else if(!message.isNullOrEmpty()) {
            // The span is shown as given, keeping its styling. The same movement method keeps any
            // link spans clickable.
            tvDialogMessage.text = message
            tvDialogMessage.visibility = View.VISIBLE
            tvDialogMessage.movementMethod = LinkMovementMethod.getInstance()
        } else {
            tvDialogMessage.visibility = View.GONE
        }

        if (!notes.isNullOrEmpty()) {
            tvDialogNote.text = notes
            tvDialogNote.visibility = View.VISIBLE
        } else {
            tvDialogNote.visibility = View.GONE
        }

        // Showing the image also hides the animation view, so the layout never shows both from
        // this block.
        if (imageDrawable != -1) {
            ivDialog.setImageResource(imageDrawable)
            ivDialog.visibility = View.VISIBLE
            lavAnimation.visibility = View.GONE
        }

        // The asset folder is set before setAnimation() so that images referenced by the animation
        // resolve from it when it loads.
        if (!animationImageAssetPath.isNullOrEmpty()) {
            lavAnimation.setImageAssetsFolder(animationImageAssetPath)
        }

        // This runs after the image block. Whenever this branch runs, the animation stays visible
        // and the image is hidden.
        if (!animationPath.isNullOrEmpty()) {
            lavAnimation.setAnimation(animationPath)
            ivDialog.visibility = View.GONE
            lavAnimation.visibility = View.VISIBLE
            lavAnimation.playAnimation()
        }

        var buttonsView: View

        // The button row is inflated separately and added to the end of llMessageDialog, below the
        // content views.
        if(buttonOrientation == LinearLayout.VERTICAL) {

            buttonsView = LayoutInflater.from(context).inflate(R.layout.layout_message_dialog_vertical_btns, null)
            llMessageDialog.addView(buttonsView)

            val btnPrimaryActionDestructive: Button = buttonsView.findViewById(R.id.btnPrimaryActionDestructive)
            val btnPrimaryAction: Button = buttonsView.findViewById(R.id.btnPrimaryAction)
            val btnPrimaryActionAsSecondaryAction: Button = buttonsView.findViewById(R.id.btnPrimaryActionAsSecondaryAction)
            val btnSecondaryAction: Button = buttonsView.findViewById(R.id.btnSecondaryAction)
            val btnTertiaryAction: Button = buttonsView.findViewById(R.id.btnTertiaryAction)

            // An empty or missing label leaves its button as the layout defines it, with no click
            // listener. Only labelled buttons are wired here.
            if (!primaryButtonText.isNullOrEmpty()) {
                // The destructive flag picks a different button view. It is not a style change on
                // the regular button.
                if(isPrimaryButtonDestructive == true) {
                    btnPrimaryActionDestructive.text = primaryButtonText
                    btnPrimaryActionDestructive.visibility = View.VISIBLE
                    // The dialog is dismissed before the listener is called. The resulting
                    // onDismiss() also reports ACTION_DISMISSED, so a tap reaches the listener
                    // twice.
                    btnPrimaryActionDestructive.setOnClickListener {
                        dismiss()
                        attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_PRIMARY)
                    }
                } else {
                    btnPrimaryAction.text = primaryButtonText
                    btnPrimaryAction.visibility = View.VISIBLE
                    btnPrimaryAction.setOnClickListener {
                        dismiss()
                        attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_PRIMARY)
                    }
                }
            }

            if (!secondaryButtonText.isNullOrEmpty()) {
                // Set by addSecondPrimaryButtonText(). It reports ACTION_SECONDARY all the same;
                // only the view used differs.
                if(isSecondPrimaryButton == true) {
                    btnPrimaryActionAsSecondaryAction.text = secondaryButtonText
                    btnPrimaryActionAsSecondaryAction.visibility = View.VISIBLE
                    btnPrimaryActionAsSecondaryAction.setOnClickListener {
                        dismiss()
                        attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_SECONDARY)
                    }
                } else {
                    btnSecondaryAction.text = secondaryButtonText
                    btnSecondaryAction.visibility = View.VISIBLE
                    btnSecondaryAction.setOnClickListener {
                        dismiss()
                        attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_SECONDARY)
                    }
                }

            }

            if (!tertiaryButtonText.isNullOrEmpty()) {
                btnTertiaryAction.text = tertiaryButtonText
                btnTertiaryAction.visibility = View.VISIBLE
                btnTertiaryAction.setOnClickListener {
                    dismiss()
                    attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_TERTIARY)
                }
            }
        } else{

            // The horizontal layout has no tertiary button and no second-primary slot. A tertiary
            // label is ignored, and the second-primary flag falls back to the regular secondary
            // button.
            buttonsView = LayoutInflater.from(context).inflate(R.layout.layout_message_dialog_horizontal_btns, null)
            llMessageDialog.addView(buttonsView)

            val btnPrimaryActionDestructive: Button = buttonsView.findViewById(R.id.btnPrimaryActionHorizontalDestructive)
            val btnPrimaryAction: Button = buttonsView.findViewById(R.id.btnPrimaryActionHorizontal)
            val btnSecondaryAction: Button = buttonsView.findViewById(R.id.btnSecondaryActionHorizontal)

            if (!primaryButtonText.isNullOrEmpty()) {
                if(isPrimaryButtonDestructive == true) {
                    btnPrimaryActionDestructive.text = primaryButtonText
                    btnPrimaryActionDestructive.visibility = View.VISIBLE
                    btnPrimaryActionDestructive.setOnClickListener {
                        dismiss()
                        attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_PRIMARY)
                    }
                } else {
                    btnPrimaryAction.text = primaryButtonText
                    btnPrimaryAction.visibility = View.VISIBLE
                    btnPrimaryAction.setOnClickListener {
                        dismiss()
                        attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_PRIMARY)
                    }
                }
            }

            if (!secondaryButtonText.isNullOrEmpty()) {
                    btnSecondaryAction.text = secondaryButtonText
                    btnSecondaryAction.visibility = View.VISIBLE
                    btnSecondaryAction.setOnClickListener {
                        dismiss()
                        attachedListener?.onMessageDialogAction(this, requestCode, MessageDialogAction.ACTION_SECONDARY)
                }
            }

        }

        return view
    }

    @Override
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is allowed here, because the target
        // fragment may supply the listener instead.
        try {
            attachedListener = context as MessageDialogListener
        } catch (castException: ClassCastException) {
        }

        if(targetFragment is MessageDialogListener)
            attachedListener = targetFragment as MessageDialogListener?

        if (attachedListener == null) {
            throw IllegalArgumentException("Your activity or the target fragment needs to implement the MessageDialogListener interface.")
        }
    }

    @Override
    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        attachedListener?.onMessageDialogAction(this, arguments?.getInt(kMessageDialogRequestCode), MessageDialogAction.ACTION_DISMISSED)
    }

    enum class MessageDialogAction {
        ACTION_PRIMARY,
        ACTION_SECONDARY,
        ACTION_TERTIARY,
        ACTION_DISMISSED
    }

    companion object {
        /**
         * The argument keys are private, so only Builder can fill the arguments this fragment
         * reads.
         */
        private const val kMessageDialogIsDismissible = "MessageDialogIsDismissible"
        private const val kMessageDialogRequestCode = "MessageDialogRequestCode"
        private const val kMessageDialogTitle = "MessageDialogTitle"
        private const val kMessageDialogMessageAsString = "MessageDialogMessageAsString"
        private const val kMessageDialogMessageAsSpan = "MessageDialogMessageAsSpan"
        private const val kMessageDialogNote = "MessageDialogNote"
        private const val kMessageDialogImage = "MessageDialogImage"
        private const val kAnimationDialogImage = "AnimationDialogImage"
        private const val kAnimationDialogImageAssets = "MessageDialogImageAssets"
        private const val kMessageDialogPrimaryButtonText = "MessageDialogPrimaryButtonText"
        private const val kMessageDialogPrimaryButtonDestructive = "MessageDialogPrimaryButtonDestructive"
        private const val kMessageDialogSecondaryButtonText = "MessageDialogSecondaryButtonText"
        private const val kMessageDialogSecondaryButtonWithPrimaryAction = "MessageDialogSecondaryButtonWithPrimaryAction"
        private const val kMessageDialogTertiaryButtonText = "MessageDialogTertiaryButtonText"
        private const val kMessageDialogButtonOrientation = "MessageDialogButtonOrientation"

        /**
         * For example, request code 7 gives
         * "com.intuit.coreui.uicomponents.dialog.UpdatedMessageDialogFragment.7", so each request
         * code has one tag per FragmentManager.
         */
        private fun getTagValue(requestCode: Int): String {
            return UpdatedMessageDialogFragment::class.java.name + "." + requestCode
        }

        /**
         * Provides the builder used to create the message dialog.
         * @param fragmentManager Is the base fragment manager for the current fragment
         * @param requestCode The request which will facilitate the response back.
         * @param targetFragment The target fragment if the response is to be returned to a fragment instead of an Activity.
         */
        @JvmStatic
        fun getBuilder(fragmentManager: FragmentManager, requestCode: Int, targetFragment: Fragment? = null): Builder {
            return Builder(fragmentManager, requestCode, targetFragment)
        }

        /**
         * A helper method to show a Default Confirm dialog asking user to leave the screen. The action on the dialog will be notified using the
         * given request code through the [MessageDialogListener], which needs to be implemented by the current Activity or the Fragment.
         *
         * @param context A [Context] instance.
         * @param fragmentManager A [FragmentManager] so that we can use to commit the [UpdatedMessageDialogFragment] into the transaction.
         * @param requestCode A uniquely identifier to identify the [UpdatedMessageDialogFragment].
         * @param targetFragment If there is a target fragment to be used for the callback. Otherwise, will be treated as a callback to the current Activity.
         * @param message The message to show; the default leave screen message is used when null.
         */
        @JvmStatic
        fun showDefaultConfirmLeaveScreen(context: Context, fragmentManager: FragmentManager, requestCode: Int, targetFragment: Fragment? = null, message: String? = null) {
            // Primary is "yes" and secondary is "no", laid out horizontally. The listener
            // therefore gets ACTION_PRIMARY to confirm leaving and ACTION_SECONDARY to stay.
            getBuilder(fragmentManager, requestCode, targetFragment)
                    .addTitle(context.getString(R.string.leaveScreenConfirmationTitle))
                    .addMessage(message ?: context.getString(R.string.leaveScreenConfirmationMessage))
                    .addPrimaryButtonText(context.getString(R.string.globalDialogConfirmationYes))
                    .addSecondaryButtonText(context.getString(R.string.globalDialogConfirmationNo))
                    .setButtonOrientation(LinearLayout.HORIZONTAL)
                    .show()
        }

        /**
         * Collects dialog settings in a Bundle that becomes the fragment's arguments in build().
         */
        class Builder constructor(
            private val fragmentManager: FragmentManager,
            private val requestCode: Int,
            private val targetFragment: Fragment?
        ) {
            /**
             * The same Bundle is handed to the fragment itself. Changes made after build() reach a
             * fragment created by that call.
             */
            val argument = Bundle()

            /**
             * Adds the title to the dialogue.
             * @param title The title in which the user will view while viewing the dialog.
             */
            fun addTitle(title: String): Builder {
                argument.putString(kMessageDialogTitle, title)
                return this
            }

            /**
             * Adds the message to the dialogue.
             * @param message The message in which the user will view while viewing the dialog.
             */
            fun addMessageAsSpan(message: CharSequence): Builder {
                // The first message call wins. If a string message is already stored, this span is
                // dropped.
                if (!argument.containsKey(kMessageDialogMessageAsString)) {
                    argument.putCharSequence(kMessageDialogMessageAsSpan, message)
                }
                return this
            }

            /**
             * Adds the message to the dialogue.
             * @param message The message in which the user will view while viewing the dialog.
             */
            fun addMessage(message: String): Builder {
                // The first message call wins. If a span message is already stored, this string is
                // dropped.
                if(!argument.containsKey(kMessageDialogMessageAsSpan)) {
                    argument.putString(kMessageDialogMessageAsString, message)
                }
                return this
            }

            /**
             * Adds the note to the dialogue.
             * @param notes The notes in which will be appended as smaller text following the message.
             */
            fun addNotes(notes: String): Builder {
                argument.putCharSequence(kMessageDialogNote, notes)
                return this
            }

            /**
             * Adds the text for the primary button to appear on the left side of the dialog
             * @param primaryButtonText The text in which the user will view while viewing the primary button.
             * @param isDestructive If set to true, the destructive primary button is shown instead of the regular one.
             */
            @JvmOverloads
            fun addPrimaryButtonText(primaryButtonText: String, isDestructive: Boolean = false): Builder {
                argument.putCharSequence(kMessageDialogPrimaryButtonText, primaryButtonText)
                argument.putBoolean(kMessageDialogPrimaryButtonDestructive, isDestructive)
                return this
            }

            /**
             * Adds the text for the secondary button to appear on the right side of the dialog
             * @param secondaryButtonText The text in which the user will view while viewing the secondary button.
             */
            fun addSecondaryButtonText(secondaryButtonText: String): Builder {
                argument.putCharSequence(kMessageDialogSecondaryButtonText, secondaryButtonText)
                // This clears the second-primary flag, so the later of this call and
                // addSecondPrimaryButtonText() decides both the label and the button used.
                argument.putBoolean(kMessageDialogSecondaryButtonWithPrimaryAction, false)
                return this
            }

            /**
             * Adds the text for the secondary button to appear on the left side of the dialog next to the primary button
             * In a horizontal dialogue it is shown as the regular secondary button
             * @param secondaryButtonText The text in which the user will view while viewing the secondary button.
             */
            fun addSecondPrimaryButtonText(secondaryButtonText: String): Builder {
                argument.putCharSequence(kMessageDialogSecondaryButtonText, secondaryButtonText)
                argument.putBoolean(kMessageDialogSecondaryButtonWithPrimaryAction, true)
                return this
            }

            /**
             * Sets the orientation of the dialog buttons
             * @param messageDialogButtonOrientation Enter: LinearLayout.VERTICAL or LinearLayout.HORIZONTAL. Default is VERTICAL. Requires the correct layout to render
             */
            fun setButtonOrientation(messageDialogButtonOrientation: Int): Builder {
                // The value is stored unchecked. getDialogLayout() treats anything except
                // LinearLayout.VERTICAL as horizontal.
                argument.putInt(kMessageDialogButtonOrientation, messageDialogButtonOrientation)
                return this
            }

            /**
             * Adds the text for the tertiary button that is supposed to show at the bottom of the dialog
             * Will be ignored if this dialogue is made horizontal
             * @param tertiaryButtonText The text in which the user will view while viewing the tertiary button.
             */
            fun addTertiaryButtonText(tertiaryButtonText: String): Builder {
                argument.putCharSequence(kMessageDialogTertiaryButtonText, tertiaryButtonText)
                return this
            }

            /**
             * Adds the image to the dialogue.
             * @param imageRes The drawable resource of the image in which the user will view while viewing the dialog.
             */
            fun addImageDrawable(@DrawableRes imageRes: Int): Builder {
                argument.putInt(kMessageDialogImage, imageRes)
                return this
            }

            /**
             * Adds the animation to the top of the dialog. Animation supported (JSON File)
             * @param animationImagePath Should contain the entire path including the name and extension (JSON File) of the animation in assets
             * @param animationImageAssetPath The Asset folder path to be used if animation uses any another asset
             */
            @JvmOverloads
            fun addAnimation(animationImagePath: String, animationImageAssetPath: String? = null): Builder {
                argument.putString(kAnimationDialogImage, animationImagePath)
                argument.putString(kAnimationDialogImageAssets, animationImageAssetPath)
                return this
            }

            /**
             * Set false if Dialog needs to be not dismissed upon touching outside of dialog
             * @param isDismissible
             */
            fun setDismissable(isDismissible: Boolean): Builder {
                // This only controls touches outside the dialog.
                argument.putBoolean(kMessageDialogIsDismissible, isDismissible)
                return this
            }

            /**
             * Shows the dialogue upon completion.
             */
            fun show() {
                val messageDialogFragment = build()
                messageDialogFragment.show(fragmentManager, getTagValue(requestCode))
            }

            /**
             * Builds the dialogue but does not show.
             */
            fun build(): UpdatedMessageDialogFragment {
                // The request code is written at build time so that button callbacks and
                // onDismiss() can report it back.
                argument.putInt(kMessageDialogRequestCode, requestCode)
                // A fragment already registered under this request code's tag is returned as it
                // is, and the Builder's current arguments are not applied to it. A different
                // fragment type under that tag fails this cast.
                var messageDialogFragment = fragmentManager.findFragmentByTag(getTagValue(requestCode)) as UpdatedMessageDialogFragment?
                if (messageDialogFragment == null) {
                    messageDialogFragment = UpdatedMessageDialogFragment()
                    messageDialogFragment.arguments = argument
                    if (!messageDialogFragment.isAdded) {
                        if (targetFragment != null) {
                            // The request code is passed along with the target so that the
                            // fragment can be recovered after the activity is recreated.
                            messageDialogFragment.setTargetFragment(targetFragment, requestCode)
                        }
                    }
                }
                return messageDialogFragment
            }
        }
    }


    /**
     * Implemented by the host Activity or by the target fragment, and resolved in onAttach().
     */
    interface MessageDialogListener {
        /**
         * Will return when the dialog is dismissed.
         * @param dialogFragment This will return the [UpdatedMessageDialogFragment] so that the referencing can be removed.
         * @param requestCode The same code passed while the Dialog was made.
         * @param messageDialogAction Provides one of four actions: [MessageDialogAction.ACTION_PRIMARY], [MessageDialogAction.ACTION_SECONDARY], [MessageDialogAction.ACTION_TERTIARY], [MessageDialogAction.ACTION_DISMISSED]
         */
        fun onMessageDialogAction(dialogFragment: UpdatedMessageDialogFragment, requestCode: Int?, messageDialogAction: MessageDialogAction)
    }

}
