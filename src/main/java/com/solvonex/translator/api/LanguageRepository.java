/*
 * Loads a table of languages from the languages-en.xml asset once, in the constructor, and answers
 * lookups against it. parseLanguages turns each language element into a LanguageBean holding a
 * key, display texts and the per-service codes mshort, gshort and mvoice. If the asset cannot be
 * opened or parsed, the list stays null, and each lookup then returns false, null, an empty list,
 * "detect" or "en". A code equal to a single space marks an entry as having no code for that
 * field. The two list builders remove duplicate shorthands and sort before returning.
 */
package com.solvonex.translator.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.solvonex.translator.model.LanguageBean;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageRepository {
    private Context           context;
    /**
     * Parsed table in XML document order, or null when loading failed in the constructor. It is
     * set only there and is read by every lookup below.
     */
    private List<LanguageBean> languages;

    /**
     * constructor
     * @param context context
     */
    public LanguageRepository(Context context) {
        this.context = context;
        // Try-with-resources closes the stream whether or not parsing succeeds. Any exception is
        // only printed, which leaves languages null.
        try (InputStream is = context.getAssets().open("languages-en.xml")) {
            languages = parseLanguages(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parse language
     * @param inputStream inputStream
     * @return List<LanguageBean>
     * @throws java.io.IOException IOException
     * @throws org.xmlpull.v1.XmlPullParserException XmlPullParserException
     */
    public List<LanguageBean> parseLanguages(InputStream inputStream) throws IOException,
            XmlPullParserException {
        // Walks the pull events once. A language start tag opens a new bean, the six known child
        // tags fill its fields, and the language end tag appends the bean to the list. Child tags
        // outside a language element are read but dropped, because language is null there.
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inputStream, "UTF-8");
        int eventType = pullParser.getEventType();
        LanguageBean language = null;
        // Assigned on START_DOCUMENT, which is the parser's first event, so a document with no
        // language elements returns an empty list rather than null.
        List<LanguageBean> languages = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT://文档开始事件，可以进行数据初始化处理
                    languages = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG://开始元素事件
                    String name = pullParser.getName();
                    //如果遇到了language开始元素标签，那么创建一个新的language对象
                    if (name.equals("language")) {
                        language = new LanguageBean();
                    } else if (name.equals("display")) {
                        pullParser.next();//这步要注意，是获得Text的值，一定要调用next，让parser获取到下一个事件
                        // For an empty element, next() lands on the END_TAG and getText() gives
                        // null, so the field is set to "" rather than left unset. Whitespace such
                        // as " " is not empty and is stored as is.
                        String display = pullParser.getText();
                        if (language != null) {
                            if (!TextUtils.isEmpty(display)) {
                                language.setDisplay(display);
                            } else {
                                language.setDisplay("");
                            }
                        }
                    } else if (name.equals("key")) {
                        pullParser.next();//这步要注意，是获得Text的值，一定要调用next，让parser获取到下一个事件
                        String key = pullParser.getText();
                        if (language != null) {
                            if (!TextUtils.isEmpty(key)) {
                                language.setKey(key);
                            } else {
                                language.setKey("");
                            }
                        }
                    } else if (name.equals("mshort")) {
                        pullParser.next();//这步要注意，是获得Text的值，一定要调用next，让parser获取到下一个事件
                        String mshort = pullParser.getText();
                        if (language != null) {
                            if (!TextUtils.isEmpty(mshort)) {
                                language.setMshort(mshort);
                            } else {
                                language.setMshort("");
                            }
                        }
                    } else if (name.equals("dislanguage")) {
                        pullParser.next();//这步要注意，是获得Text的值，一定要调用next，让parser获取到下一个事件
                        String dislanguage = pullParser.getText();
                        if (language != null) {
                            if (!TextUtils.isEmpty(dislanguage)) {
                                language.setDislanguage(dislanguage);
                            } else {
                                language.setDislanguage("");
                            }
                        }
                    } else if (name.equals("mvoice")) {
                        pullParser.next();//这步要注意，是获得Text的值，一定要调用next，让parser获取到下一个事件
                        String mvoice = pullParser.getText();
                        if (language != null) {
                            if (!TextUtils.isEmpty(mvoice)) {
                                language.setMvoice(mvoice);
                            } else {
                                language.setMvoice("");
                            }
                        }
                    } else if (name.equals("gshort")) {
                        pullParser.next();//这步要注意，是获得Text的值，一定要调用next，让parser获取到下一个事件
                        String gshort = pullParser.getText();
                        if (language != null) {
                            if (!TextUtils.isEmpty(gshort)) {
                                language.setGshort(gshort);
                            } else {
                                language.setGshort("");
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG://结束元素事件
                    // Only the language end tag acts here; child end tags pass through. The bean
                    // is appended even if some child tags were missing, and language is cleared so
                    // stray child tags after it are ignored.
                    if (pullParser.getName().equals("language")) {
                        if (languages != null) {
                            languages.add(language);
                        }
                        language = null;
                    }
                    break;
            }
            eventType = pullParser.next();//获取下一个语法节点的类型
        }
        return languages;
    }

    /**
     * find has google translate
     * @param gCode get Google code
     * @return boolean
     */
    public boolean hasGoogleCode(String gCode) {
        // Linear scan in list order that returns true at the first exact gshort match. A gCode of
        // " " therefore matches entries that have no gshort code.
        if (languages != null) {
            for (LanguageBean language : languages) {
                String code = language.getGshort();
                if (code.equals(gCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * find has microsoft translate
     * @param mCode get Microsoft code
     */
    public boolean hasMicrosoftCode(String mCode) {
        // Same scan as hasGoogleCode, but over mshort.
        if (languages != null) {
            for (LanguageBean language : languages) {
                String code = language.getMshort();
                if (code.equals(mCode)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * find the english translate
     * @return LanguageBean
     */
    public LanguageBean findEnglish() {
        // Stops at the first entry keyed "en_". Returns null when there is none.
        if (languages != null) {
            for (LanguageBean language : languages) {
                String key = language.getKey();
                if (key != null && key.equals("en_")) {
                    return language;
                }
            }
        }
        return null;
    }

    /**
     * find the Chinese translate
     * @return LanguageBean
     */
    public LanguageBean findChinese() {
        // Keeps scanning after a match, so if several entries are keyed "zh_", the last one is
        // returned.
        LanguageBean languageBean = null;
        if (languages != null) {
            for (LanguageBean language : languages) {
                String key = language.getKey();
                if (key != null && key.equals("zh_")) {
                    languageBean = language;
                }
            }
        }
        return languageBean;
    }

    /**
     * findByKey
     * @param key language key
     * @return LanguageBean
     */
    public LanguageBean findByKey(String key) {
        // Also returns the last match, for the same reason. A null key matches nothing, because
        // equals(null) is false.
        LanguageBean languageBean = null;
        if (languages != null) {
            for (LanguageBean language : languages) {
                String langKey = language.getKey();
                if (langKey != null && langKey.equals(key)) {
                    languageBean = language;
                }
            }
        }
        return languageBean;
    }

    /**
     * get translate languages
     * @return List<SimpleLanguageBean>
     */
    public List<SimpleLanguageBean> getTranslationLanguages() {
        // Each entry adds at most one item: its mshort when that is not " ", otherwise its gshort
        // when that is not " ". Entries with both set to " " are left out. Example: mshort " " and
        // gshort "ab" give shorthand "ab".
        List<SimpleLanguageBean> simpleLanguages = new ArrayList<>();
        SimpleLanguageBean simpleLanguage;
        if (languages != null) {
            for (LanguageBean language : languages) {
                if (!TextUtils.equals(" ", language.getMshort())) {
                    simpleLanguage = new SimpleLanguageBean();
                    simpleLanguage.setShorthand(language.getMshort());
                    simpleLanguage.setFullName(nameFromResources(language));
                    simpleLanguages.add(simpleLanguage);
                } else if (!TextUtils.equals(" ", language.getGshort())) {
                    simpleLanguage = new SimpleLanguageBean();
                    simpleLanguage.setShorthand(language.getGshort());
                    simpleLanguage.setFullName(nameFromResources(language));
                    simpleLanguages.add(simpleLanguage);
                }
            }
        }
        // The list is built anew on each call, then deduplicated by shorthand and sorted in place.
        return removeDuplicates(simpleLanguages);
    }

    /**
     * get language name from string resources by key
     * @param language language
     * @return String
     */
    private String nameFromResources(LanguageBean language) {
        // Looks up a string resource in this app's package whose name is the entry's key.
        // getIdentifier returns 0 when no such resource exists, and getString(0) then throws
        // Resources.NotFoundException, so every key reaching here needs a matching string
        // resource.
        return context.getResources().getString(context.getResources().getIdentifier(
                language.getKey(), "string", context.getPackageName()));
    }

    /**
     * get language name
     * @param page 0 text, 1 voice, 2 photo, 3 copy window
     * @param shorthand shorthand
     * @return String
     */
    public String languageNameFor(int page, String shorthand) {
        List<SimpleLanguageBean> list = null;
        // page 1 searches the voice list and the other known values search the translation
        // list. An unknown page or no match yields "detect".
        if (page == 0||page == 2 || page == 3) {
            list = getTranslationLanguages();
        }else if (page == 1){
            list = getVoiceLanguages();
        }
        if (list != null) {
            for (SimpleLanguageBean languageBean : list) {
                // Exact shorthand match. Pages 0, 2 and 3 return the resource-based name; page 1
                // returns the dislanguage text.
                if (languageBean.getShorthand().equals(shorthand)) {
                    return languageBean.getFullName();
                }
            }
        }
        return "detect";
    }

    /**
     * to service code
     * @param language language
     * @return String
     */
    public String toServiceCode(String language) {
        // A null language gives "". A non-null language with no match, or an empty or missing
        // table, gives "en".
        if (language == null){
            return "";
        }

        if (languages != null && languages.size() > 0) {
            // Scans in order and returns at the first usable match. An entry whose mshort is " "
            // is matched on gshort, and that gshort is returned. Otherwise the entry is matched on
            // mshort and returns mvoice, or gshort when mvoice is " ". Example: mshort "ab",
            // mvoice " ", gshort "cd" maps "ab" to "cd". If both are " ", the scan moves on to
            // later entries.
            for (LanguageBean lang : languages) {
                if (TextUtils.equals(" ", lang.getMshort())) {
                    if (language.equals(lang.getGshort())) {
                        return lang.getGshort();
                    }
                } else {
                    if (language.equals(lang.getMshort())) {
                        if (!TextUtils.equals(" ", lang.getMvoice())) {
                            return lang.getMvoice();
                        } else if (!TextUtils.equals(" ", lang.getGshort())) {
                            return lang.getGshort();
                        }
                    }
                }

            }
        }
        return "en";
    }

    /**
     * remove Duplicate languages
     * @param list list
     * @return List<SimpleLanguageBean>
     */
    private List<SimpleLanguageBean> removeDuplicates(List<SimpleLanguageBean> list) {
        // Keeps the first item for each shorthand and removes later ones in place. j counts down,
        // so a removal never shifts an index still to be checked. Example with [a, b, a, c, b]:
        // i=0 removes index 2, giving [a, b, c, b]; i=1 removes index 3, giving [a, b, c].
        for (int i = 0; i < list.size() - 1; ++i) {
            for (int j = list.size() - 1; j > i; --j) {
                if (list.get(j).getShorthand().equals(list.get(i).getShorthand())) {
                    list.remove(j);
                }
            }
        }
        return sortList(list);
    }

    /**
     * sort the list
     * @param list list
     * @return List<SimpleLanguageBean>
     */
    private List<SimpleLanguageBean> sortList(List<SimpleLanguageBean> list) {
        // Sorts in place by SimpleLanguageBean's own compareTo and returns the same list object.
        Collections.sort(list);
        return list;
    }

    /**
     * getVoiceLanguages
     * @return List<SimpleLanguageBean>
     */
    public List<SimpleLanguageBean> getVoiceLanguages() {
        List<SimpleLanguageBean> simpleLanguages = new ArrayList<>();
        SimpleLanguageBean simpleLanguage;
        if (languages != null) {
            for (LanguageBean language : languages) {
                // Entries whose mvoice is " " are skipped. Names come from the XML dislanguage
                // text, not from string resources. When two entries share an mvoice, only the
                // earlier one's name survives deduplication.
                if (!TextUtils.equals(" ", language.getMvoice())) {
                    simpleLanguage = new SimpleLanguageBean();
                    simpleLanguage.setShorthand(language.getMvoice());
                    simpleLanguage.setFullName(language.getDislanguage());
                    simpleLanguages.add(simpleLanguage);
                }
            }
        }
        return removeDuplicates(simpleLanguages);
    }
}
