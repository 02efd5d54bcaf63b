package com.telvinix.purchase;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837690;
    }

    public static final class string {
        public static final int samsung_dlg_msg_payment_cancelled = 2131099763;
        public static final int samsung_dlg_msg_payment_success = 2131099764;
        public static final int samsung_dlg_title_payment_cancelled = 2131099765;
        public static final int samsung_dlg_title_payment_error = 2131099766;
        public static final int samsung_dlg_title_payment_success = 2131099767;
        public static final int samsung_dlg_title_samsungaccount_authentication = 2131099768;
        public static final int samsung_in_app_purchase = 2131099769;
        public static final int samsung_invalid_iap_package = 2131099770;
        public static final int samsung_msg_authentication_has_been_cancelled = 2131099771;
        public static final int samsung_msg_failed_to_initialize_iap = 2131099772;
        public static final int samsung_msg_failed_to_load_list_of_product = 2131099773;
        public static final int samsung_msg_failed_to_load_list_of_purchase = 2131099774;
        public static final int samsung_msg_iap_is_not_installed = 2131099775;
        public static final int samsung_msg_iap_service_bind_failed = 2131099776;
        public static final int samsung_msg_iap_upgrade_is_requred = 2131099777;
        public static final int samsung_msg_invalid_purchase = 2131099778;
        public static final int samsung_msg_payment_was_not_processed_successfully = 2131099779;
        public static final int samsung_purchase_is_not_bought = 2131099780;
        public static final int samsung_waiting_ing = 2131099781;
        public static final int tstore_dialog_cancel = 2131099813;
        public static final int tstore_dialog_ok = 2131099814;
        public static final int tstore_error = 2131099815;
        public static final int tstore_success = 2131099816;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296396;
        public static final int AppTheme = 2131296397;
    }
}
