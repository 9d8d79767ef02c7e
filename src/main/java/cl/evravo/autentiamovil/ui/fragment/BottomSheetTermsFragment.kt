/*
 * Shows the stored terms and conditions in a bottom sheet and reports the user's choice to the
 * host activity. The host activity must implement the listener interface. onAttach takes the host
 * as the listener and creates the preferences that onCreateView reads the terms from. The "TYPE"
 * argument selects PRINCIPAL, which offers accept and reject, or INTERNAL, which offers accept
 * only. The triggerOnCancelListener flag links the button handlers to onDismiss, so that a plain
 * dismissal counts as a rejection.
 */
package cl.evravo.autentiamovil.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cl.evravo.autentiamovil.R
import cl.evravo.autentiamovil.data.remote.models.response.TermsAndConditionsResponseDto
import cl.evravo.autentiamovil.databinding.FragmentBottomSheetTermsBinding
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.preferences.EvravoPreferences
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

class BottomSheetTermsFragment : BottomSheetDialogFragment() {
    var TAG: String = "BottomSheetTermsFragment"
    private var evravoPreferences: EvravoPreferences? = null
    /**
     * Stays true only while no button has already reported the outcome. Button handlers clear it
     * before dismissing, so onDismiss does not send a second negativeButtonClick.
     */
    private var triggerOnCancelListener: Boolean = true
    var onTermsAndConditionButtonSheetFragmentListener: OnTermsAndConditionButtonSheetFragmentListener? = null

    enum class ButtonSheetTermsAndConditionFragmentType(
        ) {
        PRINCIPAL,
        INTERNAL
    }

    override fun getTheme(): Int {
        return R.style.RoundedBottomSheetDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet opens fully expanded, but dragging stays enabled, so the user can still swipe
        // it away. That dismissal goes through onDismiss.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.isDraggable = true

        //Prohibit screen closing outside of the sheet.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dismissal caused by a configuration change, such as a rotation, is not treated as a
        // rejection.
        if (!requireActivity().isChangingConfigurations) {
            if (triggerOnCancelListener)
                onTermsAndConditionButtonSheetFragmentListener?.negativeButtonClick()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBottomSheetTermsBinding.inflate(inflater, container, false)
        try{
            // The preferences stay null when the cast in onAttach failed. In that case the text is
            // left empty and no error is reported from here.
            evravoPreferences?.let {
                if(it.containsKey("TERMS_AND_CONDITIONS") ){
                    binding.termsTextView.text = (getTermsAndConditionsFromPreferences())
                }else{
                    // An error is reported when the preferences have no stored terms at all.
                    // Stored terms that are empty after parsing are caught below instead.
                    onTermsAndConditionButtonSheetFragmentListener?.onError(EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICACION_NO_TERMINOS_Y_CONDICIONES))
                }
            }
        }catch (e: EvravoMovilException){
            onTermsAndConditionButtonSheetFragmentListener?.onError(e)
        }

        binding.acceptButton.setOnClickListener {
            onTermsAndConditionButtonSheetFragmentListener?.positiveButtonClick(getTermsAndConditionFragmentType(arguments))
            triggerOnCancelListener = false
            dialog?.dismiss()
        }

        // In PRINCIPAL mode, reject, close and a swipe away all end with negativeButtonClick.
        if(getTermsAndConditionFragmentType(arguments) == ButtonSheetTermsAndConditionFragmentType.PRINCIPAL){
            binding.rejectButton.visibility = View.VISIBLE
            binding.rejectButton.setOnClickListener {
                onTermsAndConditionButtonSheetFragmentListener?.negativeButtonClick()
                triggerOnCancelListener = false
                dialog?.dismiss()
            }
            binding.closeIcon.setOnClickListener {
                onTermsAndConditionButtonSheetFragmentListener?.negativeButtonClick()
                triggerOnCancelListener = false
                dialog?.dismiss()
            }
        }else{
            binding.rejectButton.visibility = View.GONE
            // In INTERNAL mode, closing is not a rejection. Clearing the flag stops onDismiss from
            // calling the listener, so only accept reports an outcome.
            triggerOnCancelListener = false
            binding.closeIcon.setOnClickListener {
                this.dialog?.dismiss()
            }
        }

        return binding.root
    }

    @Throws(EvravoMovilException::class)
    private fun getTermsAndConditionsFromPreferences(): String?{
        evravoPreferences?.let {
            val terms = Gson().fromJson(
                it.getString("TERMS_AND_CONDITIONS") ,
                TermsAndConditionsResponseDto::class.java
            )
            // The extra Previred text is appended only when the "PREVIRED" flag is set and the
            // parsed terms are non-empty.
            val finalTerms = if(it.getBoolean("PREVIRED") && !terms.terminos.isNullOrEmpty()){
                "${terms.terminos} ${getString(R.string.terms_previred)}"
            }else{
                terms.terminos
            }
            // Null or empty terms raise an exception, which onCreateView catches and forwards to
            // the listener's onError.
            if(finalTerms.isNullOrEmpty()){
                throw EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES)
            }else{
                return finalTerms
            }
        }
        // Reached only when the preferences were never created.
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast throws ClassCastException when the host activity does not implement the
            // listener interface. The preferences line is then skipped.
            onTermsAndConditionButtonSheetFragmentListener = activity as OnTermsAndConditionButtonSheetFragmentListener?
            evravoPreferences = EvravoPreferences(activity)
            isCancelable = true
        } catch (e: ClassCastException) {
            Log.e(TermsAndConditionFragment.TAG, "onAttach: ${e.message}")
            onTermsAndConditionButtonSheetFragmentListener?.onError(EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO,e.message?:e.localizedMessage))
        }
    }

    private fun getTermsAndConditionFragmentType(bundle: Bundle?): ButtonSheetTermsAndConditionFragmentType {
        // With no arguments, or no "TYPE" key, the type defaults to PRINCIPAL. A string that is
        // not one of the enum names makes valueOf throw.
        return when(val type = ButtonSheetTermsAndConditionFragmentType.valueOf(bundle?.getString("TYPE","PRINCIPAL") ?: ButtonSheetTermsAndConditionFragmentType.PRINCIPAL.name)){
            ButtonSheetTermsAndConditionFragmentType.PRINCIPAL,ButtonSheetTermsAndConditionFragmentType.INTERNAL -> type
            else-> ButtonSheetTermsAndConditionFragmentType.PRINCIPAL
        }
    }

    /**
     * The host activity implements this interface. positiveButtonClick receives the sheet's type,
     * so one host can tell the two modes apart.
     */
    interface OnTermsAndConditionButtonSheetFragmentListener : DialogFragmentListener {
        fun positiveButtonClick(termsAndConditionFragmentType: ButtonSheetTermsAndConditionFragmentType)
        fun negativeButtonClick()
    }
}
