/*
 * Keeps one shared parser that builds fixed keyword lists for W-2, 1099-K and 1099-MISC forms and
 * for receipts, wraps each list in a DocumentClassification under its type constant, and registers
 * them with its own DocumentTypeDetector. getDocumentTypeParser creates the instance on first use,
 * which runs init in the constructor, and it records the caller's context. parse hands the OCR
 * text blocks to the detector with a threshold of 3 and returns the chosen classification. destroy
 * drops the shared instance so that the next request builds it again.
 */
package com.intuit.mobilelib.imagecapture.ocr.detectors.documenttype;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;
import com.intuit.mobilelib.imagecapture.ocr.common.DocumentClassification;
import com.intuit.mobilelib.imagecapture.ocr.common.DocumentTypeDetector;
import com.intuit.mobilelib.imagecapture.ocr.common.WeightedKey;

import java.util.ArrayList;

public class DocumentTypeParser {

    /**
     * Single shared instance, created lazily by getDocumentTypeParser and cleared by destroy.
     */
    private static DocumentTypeParser documentTypeParser;
    /**
     * Static, so it holds the context from the most recent getDocumentTypeParser call for every
     * user of the class.
     */
    private static Context context;

    /**
     * Each constant is passed as the first argument when init wraps the matching keyword list in a
     * DocumentClassification.
     */
    public static final String FORM_W_2 = "FORM_W2";
    public static final String FORM_1099_K = "FORM_1099K";
    public static final String FORM_1099_MISC = "FORM_1099MISC";
    public static final String RECEIPTS = "RECEIPTS";

    /**
     * Filled once in init and handed to the detector inside a DocumentClassification; match
     * results are set on those classifications, not on these lists.
     */
    private ArrayList<WeightedKey> w2Keys;
    private ArrayList<WeightedKey> keysForm1099k;
    private ArrayList<WeightedKey> keysForm1099misc;
    private ArrayList<WeightedKey> receipts;

    /**
     * The field initializer runs before the constructor body calls init, so registration has a
     * detector to add to. Because the parser is shared, every parse call works on the same
     * dictionaries and their matched-keyword lists, which each lookup resets.
     */
    DocumentTypeDetector documentTypeDetector = new DocumentTypeDetector();

    private DocumentTypeParser()
    {
        init();
    }

    public static DocumentTypeParser getDocumentTypeParser(Context context)
    {
        // The first call builds the parser and its keyword lists; later calls return the same
        // object until destroy clears it.
        if(documentTypeParser == null)
        {
            documentTypeParser = new DocumentTypeParser();
        }
        // This runs on every call, so a later caller's context replaces an earlier one even though
        // the instance is reused.
        DocumentTypeParser.context = context;
        return documentTypeParser;
    }

    public DocumentClassification parse(SparseArray<TextBlock> textBlocks) {

        // A dictionary is settled once its fourth plain match lands. For example, lines reading "6
        // medicare tax withheld", "17 state income tax", "19 local income tax" and "14 other" each
        // match a W-2 key exactly, and the fourth makes the W-2 list the result.
        return documentTypeDetector.lookupDictionaries(textBlocks, 3);

    }

    /**
     * Builds the keyword lists for each document type and registers them with the detector.
     */
    private void init() {
        // Keys must be lowercase, since only the OCR line is lowercased before comparing. Matching
        // is fuzzy, so small differences such as apostrophe style only lower the score. A key
        // marked true settles the type on one match scoring at least 0.9; a weaker match above 0.8
        // counts only as a plain match.
        w2Keys = new ArrayList<>();
        // The matcher picks the single best-scoring key for each line and list, so an OCR line
        // adds at most one key to these W-2 matches however many keys it resembles; on equal
        // scores the earlier key in the list wins.
        w2Keys.add(new WeightedKey("form w-2", true));
        w2Keys.add(new WeightedKey("w-2 statement wage and tax", true));
        w2Keys.add(new WeightedKey("a. employee's social security number", true));
        w2Keys.add(new WeightedKey("b. employer's identification number", true));
        w2Keys.add(new WeightedKey("c. employer‘s name, address. and zip code", false));
        w2Keys.add(new WeightedKey("d. control number", true));
        w2Keys.add(new WeightedKey("1 wages, tips, and other compensation", true));
        w2Keys.add(new WeightedKey("2 federal income tax withheld", false));
        w2Keys.add(new WeightedKey("3 social security wages", true));
        w2Keys.add(new WeightedKey("4 social security tax withheld", true));
        w2Keys.add(new WeightedKey("5 medicare wages and tips", true));
        w2Keys.add(new WeightedKey("6 medicare tax withheld", false));
        w2Keys.add(new WeightedKey("7 social security tips", true));
        w2Keys.add(new WeightedKey("8 allocated tips", true));
        w2Keys.add(new WeightedKey("e. employee's name, address, and zip code", false));
        w2Keys.add(new WeightedKey("9 advance eic payment", true));
        w2Keys.add(new WeightedKey("10 dependent care benefits", true));
        w2Keys.add(new WeightedKey("11 nonqualified plans", true));
        w2Keys.add(new WeightedKey("12 see instructions for box 12", false));
        w2Keys.add(new WeightedKey("12a", false));
        w2Keys.add(new WeightedKey("12b", false));
        w2Keys.add(new WeightedKey("12c", false));
        w2Keys.add(new WeightedKey("12d", false));
        w2Keys.add(new WeightedKey("13 statutory employee", true));
        w2Keys.add(new WeightedKey("retirement plan", true));
        w2Keys.add(new WeightedKey("third-party sick pay", true));
        // The combined box 13 heading and its separate pieces are all keys, so a line holding the
        // whole heading, or just one fragment of it, can find a key of similar length to score
        // against.
        w2Keys.add(new WeightedKey("13 stat. emp. ret.plan 3rd-party sick pay", true));
        w2Keys.add(new WeightedKey("13 stat. emp.", true));
        w2Keys.add(new WeightedKey("ret.plan", false));
        w2Keys.add(new WeightedKey("3rd-party sick pay", true));
        w2Keys.add(new WeightedKey("sick", false));


        // The state and local box labels mix plain and settling keys: a line read as "16 state
        // wages, tips, etc." scores 1.0 and decides the W-2 at once, while "17 state income tax"
        // only adds to the count.
        w2Keys.add(new WeightedKey("14 other", false));
        w2Keys.add(new WeightedKey("15 state employer‘s state id number", false));
        w2Keys.add(new WeightedKey("15 state employer‘s state id #", false));
        w2Keys.add(new WeightedKey("16 state wages, tips, etc.", true));
        w2Keys.add(new WeightedKey("17 state income tax", false));
        w2Keys.add(new WeightedKey("18 local wages, tips, etc", true));
        w2Keys.add(new WeightedKey("19 local income tax", false));
        w2Keys.add(new WeightedKey("20 locality name", true));

        keysForm1099k = new ArrayList<>();
        // Both the full title and the bare form number settle the type, so a line reading only
        // "1099-k" matches the shorter key exactly; its six characters pass the detector's length
        // filter.
        keysForm1099k.add(new WeightedKey("form 1099-k", true));
        keysForm1099k.add(new WeightedKey("1099-k", true));
        keysForm1099k.add(new WeightedKey("payee’s taxpayer identification no.", false));
        keysForm1099k.add(new WeightedKey("1a gross amount of payment", true));
        keysForm1099k.add(new WeightedKey("1a gross amount of payment card/third party network transactions", true));
        keysForm1099k.add(new WeightedKey("1b card not present", true));
        keysForm1099k.add(new WeightedKey("1b card not present transactions ", true));
        keysForm1099k.add(new WeightedKey("2 merchant category code", true));
        keysForm1099k.add(new WeightedKey("check to indicate if filer is a (an):", true));
        keysForm1099k.add(new WeightedKey("payment settlement entity (pse)", true));
        keysForm1099k.add(new WeightedKey("electronic payment facilitator", true));
        keysForm1099k.add(new WeightedKey("electronic payment facilitator (epf)/other third party", true));
        keysForm1099k.add(new WeightedKey("check to indicate transactions", true));
        keysForm1099k.add(new WeightedKey("check to indicate transactions reported are:", true));
        keysForm1099k.add(new WeightedKey("payment card", false));
        keysForm1099k.add(new WeightedKey("third party network", false));
        keysForm1099k.add(new WeightedKey("3 number of payment", true));
        keysForm1099k.add(new WeightedKey("3 number of payment transactions", true));
        keysForm1099k.add(new WeightedKey("payee’s name", false));
        keysForm1099k.add(new WeightedKey("street address (including apt. no.)", false));
        keysForm1099k.add(new WeightedKey("city or town, state or province, country, and zip or foreign postal code", false));
        keysForm1099k.add(new WeightedKey("pse's name and telephone number", false));
        keysForm1099k.add(new WeightedKey("account number (see instructions)", false));
        // The monthly boxes are plain keys: if the lines for 5a through 5d match this list, the
        // fourth match exceeds the threshold of 3 and makes this list the result without any
        // settling key.
        keysForm1099k.add(new WeightedKey("5a january", false));
        keysForm1099k.add(new WeightedKey("5b february", false));
        keysForm1099k.add(new WeightedKey("5c march", false));
        keysForm1099k.add(new WeightedKey("5d april", false));
        keysForm1099k.add(new WeightedKey("5e may", false));
        keysForm1099k.add(new WeightedKey("5f june", false));
        keysForm1099k.add(new WeightedKey("5g july", false));
        keysForm1099k.add(new WeightedKey("5h august", false));
        keysForm1099k.add(new WeightedKey("5i september", false));
        keysForm1099k.add(new WeightedKey("5j october", false));
        keysForm1099k.add(new WeightedKey("5k november", false));
        keysForm1099k.add(new WeightedKey("5l december", false));
        keysForm1099k.add(new WeightedKey("6 state", false));
        keysForm1099k.add(new WeightedKey("7 state identification no.", false));
        keysForm1099k.add(new WeightedKey("8 state income tax withheld", false));

        // The keys "street address (including apt. no.)" and "account number (see instructions)"
        // are in both this list and the 1099-K list, so one such line can add a match to both,
        // with 1099-K tested first.
        keysForm1099misc = new ArrayList<>();
        keysForm1099misc.add(new WeightedKey("form 1099-misc", true));
        keysForm1099misc.add(new WeightedKey("1099-misc",true));
        keysForm1099misc.add(new WeightedKey("recipient’s identification no.", false));
        keysForm1099misc.add(new WeightedKey("1 rents", true));
        keysForm1099misc.add(new WeightedKey("2 royalties", true));
        keysForm1099misc.add(new WeightedKey("3 other income", false));
        keysForm1099misc.add(new WeightedKey("4 federal income tax withheld", false));
        keysForm1099misc.add(new WeightedKey("5 fishing boat proceeds", true));
        keysForm1099misc.add(new WeightedKey("6 medical and health care payments", false));
        keysForm1099misc.add(new WeightedKey("recipient’s name", false));
        keysForm1099misc.add(new WeightedKey("7 nonemployee compensation" ,true));
        // The short and full wordings of the same box are kept as separate keys, so a label split
        // across OCR lines and an unbroken one can each find a key of similar length.
        keysForm1099misc.add(new WeightedKey("8 substitute payments in lieu of", true));
        keysForm1099misc.add(new WeightedKey("8 substitute payments in lieu of dividends or interest", true));
        keysForm1099misc.add(new WeightedKey("street address (including apt. no.)", false));
        keysForm1099misc.add(new WeightedKey("9 payer made direct sales of", true));
        keysForm1099misc.add(new WeightedKey("$5,000 or more of consumer", true));
        keysForm1099misc.add(new WeightedKey("(recipient) for resale", false));
        keysForm1099misc.add(new WeightedKey("9 payer made direct sales of $5,000", true));
        keysForm1099misc.add(new WeightedKey("9 payer made direct sales of $5,000 or more of consumer products to a buyer (recipient) for resale", true));
        keysForm1099misc.add(new WeightedKey("10 crop insurance proceeds", true));
        keysForm1099misc.add(new WeightedKey("account number (see instructions)", false));
        keysForm1099misc.add(new WeightedKey("fatca filing requirement", true));
        keysForm1099misc.add(new WeightedKey("fatca filing", true));
        keysForm1099misc.add(new WeightedKey("13 excess golden parachute", true));
        keysForm1099misc.add(new WeightedKey("13 excess golden parachute payments", true));
        keysForm1099misc.add(new WeightedKey("14 gross proceeds paid to an", true));
        keysForm1099misc.add(new WeightedKey("14 gross proceeds paid to an attorney", true));
        keysForm1099misc.add(new WeightedKey("15a section 409a deferrals", true));

        // "receipt", "total", "subtotal", "sub total" and "mastercard" settle the type; the other
        // keys only count. A line reading "total purchase" scores 1.0 against its own plain key,
        // which beats its score against "total", so it adds to the count without settling the
        // type.
        receipts = new ArrayList<>();
        receipts.add(new WeightedKey("receipt", true));
        receipts.add(new WeightedKey("total", true));
        receipts.add(new WeightedKey("subtotal", true));
        receipts.add(new WeightedKey("sub total", true));
        receipts.add(new WeightedKey("mastercard", true));
        receipts.add(new WeightedKey("visa", false));
        receipts.add(new WeightedKey("items sold", false));
        receipts.add(new WeightedKey("register #", false));
        receipts.add(new WeightedKey("customer copy", false));
        receipts.add(new WeightedKey("total purchase", false));
        receipts.add(new WeightedKey("change due", false));
        receipts.add(new WeightedKey("visa", false));
        receipts.add(new WeightedKey("visa charge", false));
        receipts.add(new WeightedKey("visa tendered", false));
        receipts.add(new WeightedKey("cash payment", false));
        receipts.add(new WeightedKey("card balance", false));
        receipts.add(new WeightedKey("thank you for shopping", false));
        receipts.add(new WeightedKey("return policy", false));
        receipts.add(new WeightedKey("chip read", false));
        receipts.add(new WeightedKey("cashier", false));
        receipts.add(new WeightedKey("pump#", false));
        receipts.add(new WeightedKey("pump# unleaded", false));
        receipts.add(new WeightedKey("unleaded", false));
        receipts.add(new WeightedKey("unleaded regular", false));
        receipts.add(new WeightedKey("gallons", false));
        receipts.add(new WeightedKey("fuel", false));
        receipts.add(new WeightedKey("price/gal", false));
        receipts.add(new WeightedKey("propane", false));
        receipts.add(new WeightedKey("cylinder", false));
        receipts.add(new WeightedKey("grocery", false));
        receipts.add(new WeightedKey("clothing", false));
        receipts.add(new WeightedKey("cosmetics", false));
        receipts.add(new WeightedKey("paper bag fee", false));
        receipts.add(new WeightedKey("regular price", false));
        receipts.add(new WeightedKey("fuel", false));
        receipts.add(new WeightedKey("price/gal", false));
        receipts.add(new WeightedKey("propane", false));
        receipts.add(new WeightedKey("cylinder", false));


        // Registration order is the detector's test order. For each line the W-2 list is tried
        // first, and a settling match there skips the remaining lists for that line. In the
        // fallback count, ties go to the earlier list, so the W-2 list beats receipts when both
        // hold two matches.
        documentTypeDetector.registerDictionary(new DocumentClassification(FORM_W_2, w2Keys));
        documentTypeDetector.registerDictionary(new DocumentClassification(FORM_1099_K, keysForm1099k));
        documentTypeDetector.registerDictionary(new DocumentClassification(FORM_1099_MISC, keysForm1099misc));
        documentTypeDetector.registerDictionary(new DocumentClassification(RECEIPTS, receipts));
    }

    /**
     * Drops the shared instance; the next getDocumentTypeParser call rebuilds every list.
     */
    public void destroy() {
        // Only the static reference is cleared: an instance a caller still holds keeps working
        // with its own detector, while the next getDocumentTypeParser call builds new lists and a
        // new detector.
        DocumentTypeParser.documentTypeParser = null;
    }

}
