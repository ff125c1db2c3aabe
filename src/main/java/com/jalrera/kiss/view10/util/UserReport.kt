/*
 * Stores one report's biomarker readings as parallel lists that share an index: descriptions,
 * values, units, comments, and three derived lists holding range level, warning level and graph
 * percent. Readings arrive either all at once through the list constructor or one at a time
 * through setFreeBiomarkerDesc. Both paths send each description and value pair through
 * CalculateLevels, which appends one entry to each derived list so that derived index i stays
 * matched to reading i. Units and comments are appended separately, so they line up with readings
 * only when callers add them in the same order. The index-based getters catch
 * IndexOutOfBoundsException, log it, and return a sentinel instead of throwing.
 */
package com.jalrera.kiss.view10.util

import android.content.Context
import android.util.Log
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import kotlin.math.min

//UserReport class holds the biomarker readings of a report together with their range and warning levels
class UserReport {
    private val TAG = "UserReport"
    /**
     * dateInstant expects the layout "yyyy-MM-dd HH:mm:ss". The default "NULL" does not parse, so
     * a report whose datetime was never set reports the current time there.
     */
    var datetime: String = "NULL"

    /**
     * setFreeBiomarkerDesc recounts this from the description list after each append, so after
     * such a call it equals the description count whatever the constructor was given.
     */
    var numberofReports: Int = 0
    /**
     * Descriptions and values are paired by position. Index i here belongs with index i in
     * biomarkerValue and in the three level lists.
     */
    private val biomarkerDescription: MutableList<String>
    /**
     * This is public and reassignable. Replacing it from outside leaves the description and level
     * lists at their old sizes, so index pairing then depends on the caller.
     */
    var biomarkerValue: MutableList<Float>
    /**
     * Units and comments are filled only by the constructor or by setFreeBiomarkerUnit and
     * setFreeComment, never by setFreeBiomarkerDesc. They can therefore be shorter than the value
     * list, and getUnit and getComment then return "NULL".
     */
    private val biomarkerUnit: MutableList<String>
    private val comment: MutableList<String>
    // both constructors create the level lists
    private var biomarkerRangeLevel: MutableList<BiomarkerInformationLookup.Range>? = null
    private var biomarkerWarningLevel: MutableList<UserReport.Warning>? = null
    /**
     * Graph position for a bar. In the three-band cases LOW maps into 0–20, NORMAL into 20–80 and
     * HIGH into 80–100. Two-band cases spread NORMAL over 0–80. Cotinine and Neopterin put NORMAL
     * in 0–20 and SLIGHTLY_HIGH in 20–80. High readings are capped at 100, but there is no lower
     * clamp.
     */
    private var biomarkerGraphingPercentLevel: MutableList<Float>? = null

    /**
     * CalculateLevels assigns only GOOD, WARNING or BAD. Within this class, ERROR comes only from
     * getWarning's fallback for an index with no entry.
     */
    enum class Warning {
        GOOD, WARNING, BAD, ERROR
    }

    enum class ReportType {
        Alzheimer, Beauty, Behavior, Cancer, Cardiac, Depression, Diabetes, Folate, General, Malnutrition, PostVaccine, Pregnancy, PreVaccine, Smoking, Stress, Stroke, Viral, VitaminB
    }
    //constructors
    constructor() {
        // Because the lists are LinkedLists, each get(index) walks the list, so an indexed read
        // costs time in proportion to the index.
        biomarkerDescription = LinkedList<String>()
        biomarkerValue = LinkedList<Float>()
        biomarkerUnit = LinkedList<String>()
        comment = LinkedList<String>()
        biomarkerRangeLevel = LinkedList<BiomarkerInformationLookup.Range>()
        biomarkerWarningLevel = LinkedList<UserReport.Warning>()
        biomarkerGraphingPercentLevel = LinkedList<Float>()
    }

    /**
     * The range, warning and graph levels of the given biomarkers are calculated here, so a later
     * setFreeBiomarkerDesc appends at the same index in every list. It keeps the passed lists
     * themselves rather than copies, and numberofReports is taken as given, not checked against
     * the list sizes.
     */
    constructor(
        _datetime: String, _biomarkerDescription: MutableList<String>, _biomarkerValue: MutableList<Float>,
        _biomarkerUnit: MutableList<String>, _comment: MutableList<String>, _numberofReports: Int
    ) {
        datetime = _datetime
        biomarkerDescription = _biomarkerDescription
        biomarkerValue = _biomarkerValue
        biomarkerUnit = _biomarkerUnit
        comment = _comment
        numberofReports = _numberofReports
        biomarkerRangeLevel = LinkedList<BiomarkerInformationLookup.Range>()
        biomarkerWarningLevel = LinkedList<UserReport.Warning>()
        biomarkerGraphingPercentLevel = LinkedList<Float>()
        // Pairs are processed in list order, which keeps level index i matched to value index i.
        // zip stops at the shorter list, so if descriptions and values differ in length, only the
        // first min(size) pairs get levels. Later indexes fall back to the getters' sentinels.
        for ((desc, value) in _biomarkerDescription.zip(_biomarkerValue)) CalculateLevels(desc, value)
    }
    //public methods
    //getters and setters

    //Datetime methods

    fun getDate(): String {
        val space: String = " "
        // Keeps the text before the first space: "yyyy-MM-dd HH:mm:ss" yields its yyyy-MM-dd part.
        // With no space the whole string comes back, and a leading space yields an empty string.
        return space.toRegex().split(datetime, 0).toTypedArray()[0]
    }

    fun setDate(_datetime: String) {
        val space: String = " "
        // Unlike getDate, this overwrites datetime itself and drops everything from the first
        // space on, so the stored value no longer carries a time part.
        datetime = space.toRegex().split(_datetime, 0).toTypedArray()[0]
    }

    // falls back to the current time when the datetime cannot be parsed
    val dateInstant: Date
        get() {
            // A new formatter is built on every read. It uses the default locale and time zone, so
            // the same string can map to different instants on devices set to different zones.
            val sdfInput = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                return sdfInput.parse(datetime)
            } catch (e: ParseException) {
                Log.e(TAG, e.toString())
                val instant: Date = Calendar.getInstance().getTime()
                return instant
            }
        }

    // biomarkerValue methods
    fun getBiomarkerValue(index: Int): Float {
        // -1f doubles as the not-found marker, so a stored reading of -1 cannot be told apart from
        // a bad index.
        var biomarker = -1f
        try {
            biomarker = biomarkerValue.get(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds getBiomarkerValue$index")
        }
        return biomarker
    }

    fun getBiomarkerValueString(index: Int): String? {
        var biomarker = "-1"
        try {
            // Float.toString switches to exponent form for large values, for example 10000000
            // becomes "1.0E7". A bad index gives "-1".
            biomarker = biomarkerValue.get(index).toString()
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds getBiomarkerValueString$index")
        } catch (e: NullPointerException) {
            Log.e(TAG, "Null pointer exception")
        }
        return biomarker
    }

    fun getBiomarkerValueStringFloor(index: Int): String? {
        var biomarker = "-1"
        try {
            val biomarkerval: Float = biomarkerValue.get(index)

            // DecimalFormat rounds HALF_EVEN by default rather than cutting off digits, so 12.36
            // gives "12.4" and 12.25 gives "12.2". The decimal separator follows the default
            // locale, and "#0.0" always keeps one integer digit, so 0.5 gives "0.5".
            val df = DecimalFormat("#0.0")
            biomarker = df.format(biomarkerval)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds getBiomarkerValueStringFloor$index")
        } catch (e: NullPointerException) {
            Log.e(TAG, "Null pointer exception")
        }
        return biomarker
    }

    //biomarkerDescription methods
    fun getIndexOfBiomarkerDescription(_desc: String): Int {
        // Returns -1 when the description is absent. With duplicate descriptions, only the first
        // index is found.
        return biomarkerDescription.indexOf(_desc)
    }

    fun getDesc(index: Int): String {
        var biomarker = "NULL"
        try {
            // A bad index returns the string "NULL", not a null reference.
            biomarker = biomarkerDescription.get(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds getDesc$index")
        }
        return biomarker
    }

    fun getTranslatedDesc(context: Context?, index: Int): String? {
        var biomarker = "NULL"
        try {
            val desc = biomarkerDescription.get(index)
            // context must be non-null. The !! throws NullPointerException, which this method does
            // not catch, while a bad index still returns "NULL".
            biomarker = BiomarkerInformationLookup.getTranslatedNameLabel(context!!, desc)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds getTranslatedDesc$index")
        }
        return biomarker
    }

    //biomarkerUnit methods
    fun getUnit(index: Int): String? {
        var unit = "NULL"
        try {
            // An index that is valid for values may have no unit yet, since units are appended on
            // their own; that case also takes the "NULL" fallback.
            unit = biomarkerUnit.get(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds")
        }
        return unit
    }

    fun getComment(index: Int): String? {
        var _comment = "NULL"
        try {
            // Same positional "NULL" fallback as getUnit. Comments come only from the constructor
            // list or setFreeComment.
            _comment = comment.get(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds")
        }
        return _comment
    }

    //Biomarker Range Values
    fun getBiomarkerGraphPercent(index: Int): Float {
        // Computed percents with finite readings never exceed 100, so -1f stands out from most
        // real values. The raw-value branches of CalculateLevels can still store -1, though.
        var value = -1f
        try {
            value = biomarkerGraphingPercentLevel!!.get(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds")
        }
        return value
    }

    fun getBiomarkerGraphPercent(_biomarkerDescription: String): Float {
        var value = -1f
        try {
            // indexOf returns -1 for an unknown description, and get(-1) throws
            // IndexOutOfBoundsException. Unknown names therefore also end in the -1f fallback, and
            // duplicates resolve to the first occurrence.
            value = biomarkerGraphingPercentLevel!!.get(biomarkerDescription.indexOf(_biomarkerDescription))
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds")
        }
        return value
    }

    fun getWarning(index: Int): Warning {
        var value: Warning = Warning.ERROR
        try {
            // The level lists grow only through CalculateLevels, so any index past the last
            // processed reading returns ERROR here.
            value = biomarkerWarningLevel!!.get(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds")
        }
        return value
    }

    fun getRange(index: Int): BiomarkerInformationLookup.Range {
        // This fallback NORMAL is identical to a computed NORMAL, so a bad index cannot be
        // detected from the result alone.
        var value: BiomarkerInformationLookup.Range = BiomarkerInformationLookup.Range.NORMAL
        try {
            value = biomarkerRangeLevel!!.get(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "index out of bounds")
        }
        return value
    }

    //Biomarker Comparison methods:
    fun matchDesc(_desc: String): Boolean {
        // Linear scan with exact, case-sensitive equality. It gives true exactly when
        // getIndexOfBiomarkerDescription would return a non-negative index.
        for (s in biomarkerDescription) {
            if (_desc == s) {
                Log.v(TAG, "biomarker description string matched in list")
                return true
            }
        }
        return false
    }

    //Biomarker adder methods
    fun setFreeBiomarkerDesc(_biomarkerDescription: String, _biomarkerValue: String) {
        // toFloat throws NumberFormatException on non-numeric text before any list is touched, so
        // a failed call leaves every list unchanged. Text such as "NaN" parses and is stored.
        val _biomarkerFloatValue = _biomarkerValue.toFloat()
        // Value and description are appended together, and before CalculateLevels, which keeps one
        // index shared across all five lists.
        biomarkerValue.add(_biomarkerFloatValue)
        biomarkerDescription.add(_biomarkerDescription)
        numberofReports = biomarkerDescription.size
        CalculateLevels(_biomarkerDescription, _biomarkerFloatValue)
    }

    // Appends the graph percentage, range and warning level for a biomarker value
    fun CalculateLevels(_biomarkerDescription: String?, _biomarkerFloatValue: Float) {
        // Matching is exact and case-sensitive. A name that matches no branch, or null, goes to
        // else. Each branch adds exactly one entry to each level list. Tests use <=, so a value
        // equal to a threshold takes the lower band. NaN fails every test and lands in the last
        // branch of its case, where min with 100 keeps NaN.
        when (_biomarkerDescription) {
            "Glutamine" -> {
                // The three bands join end to end: at 63 the low and normal formulas both give 20,
                // and at 1641 the normal and high formulas both give 80, so the bar never jumps.
                // Example: 31.5 gives 10 (LOW), and 852 gives (852−63)·60/1578+20 = 50 (NORMAL).
                if (_biomarkerFloatValue <= 63) {
                    // Nothing clamps the low side, so a negative reading yields a negative
                    // percent.
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 63f))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 1641) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 63f) * 60 / (1641 - 63f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    // Past the upper limit the bar climbs 20 points per further 1641. It reaches
                    // 100 at 3282 and min caps it there; for example, 2461.5 gives 80+20·0.5 = 90.
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 1641f) / 1641f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Glutamic Acid" -> {
                // Same three-band layout with limits 67 and 1770. The midpoint 918.5 gives 50, and
                // 3540 or more gives 100.
                if (_biomarkerFloatValue <= 67) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 67))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 1770) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 67f) * 60 / (1770 - 67f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 1770f) / 1770f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Phenylalanine" -> {
                // Two bands only, so no reading is classed LOW. Everything up to 2522 is NORMAL,
                // scaled linearly from 0 to 80, so 1261 gives 40. The "- 0" terms change nothing.
                if (_biomarkerFloatValue <= 2522) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 0) * 80 / (2522f - 0))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 2522f) / 2522f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Tyrosine" -> {
                // Limits 333 and 3915: 2124 gives (2124−333)·60/3582+20 = 50, and 166.5 gives 10
                // (LOW).
                if (_biomarkerFloatValue <= 333) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 333))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 3915) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 333f) * 60 / (3915 - 333f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 3915f) / 3915f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Threonine" -> {
                // Two-band with limit 449: 224.5 gives 40, and 673.5 gives 80+20·0.5 = 90.
                if (_biomarkerFloatValue <= 449) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 0) * 80 / (449f - 0))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 449f) / 449f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Tryptophan" -> {
                // Limits 8 and 182: 95 gives (95−8)·60/174+20 = 50, and 4 gives 10 (LOW).
                if (_biomarkerFloatValue <= 8) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 8))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 182) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 8f) * 60 / (182 - 8f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 182f) / 182f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Glycine" -> {
                // Limits 70 and 2797: the midpoint 1433.5 gives 50, and 5594 or more gives 100.
                if (_biomarkerFloatValue <= 70) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 70))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 2797) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 70f) * 60 / (2797 - 70f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 2797f) / 2797f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Aspartic" -> {
                // Two-band with limit 851: 425.5 gives 40, and 1702 or more gives 100.
                if (_biomarkerFloatValue <= 851) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 0) * 80 / (851f - 0))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 851f) / 851f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Asparagine" -> {
                // Limits 26 and 1296: the midpoint 661 gives 50, and 13 gives 10.
                if (_biomarkerFloatValue <= 26) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 26))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 1296) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 26f) * 60 / (1296 - 26f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 1296f) / 1296f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Lysine" -> {
                // Limits 66 and 1705: the midpoint 885.5 gives 50.
                if (_biomarkerFloatValue <= 66) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 66))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 1705) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 66f) * 60 / (1705 - 66f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 1705f) / 1705f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Methionine" -> {
                // Two-band with limit 107. High readings reach 100 at twice the limit, so 214
                // gives min(80+20, 100) = 100.
                if (_biomarkerFloatValue <= 107) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 0) * 80 / (107f - 0))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 107f) / 107f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Isoleucine" -> {
                // Limits 19 and 1269: the midpoint 644 gives 50, and 9.5 gives 10 (LOW).
                if (_biomarkerFloatValue <= 19) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 19))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 1269) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 19f) * 60 / (1269 - 19f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 1269f) / 1269f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Leucine" -> {
                // Limits 27 and 2266: the midpoint 1146.5 gives 50.
                if (_biomarkerFloatValue <= 27) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 27))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 2266) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 27f) * 60 / (2266 - 27f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 2266f) / 2266f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Arginine" -> {
                // Limits 138 and 1670: the midpoint 904 gives 50, and 69 gives 10 (LOW).
                if (_biomarkerFloatValue <= 138) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 138))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 1670) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 138f) * 60 / (1670 - 138f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 1670f) / 1670f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Serine" -> {
                // The lower limit here is fractional, so only readings at or below 0.41 are LOW.
                // 0.205 gives 10, and 485.705 gives (485.295/970.59)·60+20 = 50.
                if (_biomarkerFloatValue <= 0.41f) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 0.41f))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 971) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 0.41f) * 60 / (971 - 0.41f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 971f) / 971f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Valine" -> {
                // Limits 46 and 2461: the midpoint 1253.5 gives 50.
                if (_biomarkerFloatValue <= 46) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 46))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 2461) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 46f) * 60 / (2461 - 46f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 2461f) / 2461f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Histidine" -> {
                // Limits 32 and 2217: the midpoint 1124.5 gives 50.
                if (_biomarkerFloatValue <= 32) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 32))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 2217) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 32f) * 60 / (2217 - 32f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 2217f) / 2217f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Alanine" -> {
                // Limits 94 and 2166: the midpoint 1130 gives 50, and 4332 or more gives 100.
                if (_biomarkerFloatValue <= 94) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 94))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 2166) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 94f) * 60 / (2166 - 94f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 2166f) / 2166f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Cotinine" -> {
                // There is no LOW band. Up to 1 is NORMAL in 0–20. Above 1 up to 2 is
                // SLIGHTLY_HIGH with WARNING in 20–80, so 1.5 gives 50. Above 2 is HIGH, reaching
                // 100 at 4.
                if (_biomarkerFloatValue <= 1) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 1))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else if (_biomarkerFloatValue <= 2) {
                    biomarkerGraphingPercentLevel!!.add(20 + 60 * ((_biomarkerFloatValue - 1f) / (2 - 1f)))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.SLIGHTLY_HIGH)
                    biomarkerWarningLevel!!.add(Warning.WARNING)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 2f) / 2f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Cortisol" -> {
                // Two-band with limit 1: 0.5 gives 40, 1.5 gives 90, and 2 or more gives 100.
                if (_biomarkerFloatValue <= 1) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 0) * 80 / (1f - 0))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 1f) / 1f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Folate" -> {
                // Same three-band scaling as the amino acids, but readings above 10 get HIGH with
                // WARNING rather than BAD. 6 gives 50, and 15 gives 90.
                if (_biomarkerFloatValue <= 2) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 2))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.LOW)
                    biomarkerWarningLevel!!.add(Warning.BAD)
                } else if (_biomarkerFloatValue <= 10) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 2f) * 60 / (10 - 2f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 10f) / 10f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.WARNING)
                }
            }
            "Folic Acid" -> {
                // Two-band with limit 10: 5 gives 40, and 20 or more gives 100.
                if (_biomarkerFloatValue <= 10) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 0) * 80 / (10f - 0))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 10f) / 10f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "TMAO" -> {
                // Two-band with limit 5, written without the zero offsets: 2.5 gives 40, and 7.5
                // gives 90.
                if (_biomarkerFloatValue <= 5) {
                    biomarkerGraphingPercentLevel!!.add(_biomarkerFloatValue * 80 / 5f)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 5f) / 5f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Neopterin" -> {
                // Same layout as Cotinine with limits 10 and 18: 5 gives 10 (NORMAL), 14 gives 50
                // (SLIGHTLY_HIGH), 27 gives 90, and 36 or more gives 100.
                if (_biomarkerFloatValue <= 10) {
                    biomarkerGraphingPercentLevel!!.add(20 * (_biomarkerFloatValue / 10))
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                    biomarkerWarningLevel!!.add(Warning.GOOD)
                } else if (_biomarkerFloatValue <= 18) {
                    biomarkerGraphingPercentLevel!!.add((_biomarkerFloatValue - 10f) * 60 / (18 - 10f) + 20)
                    biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.SLIGHTLY_HIGH)
                    biomarkerWarningLevel!!.add(Warning.WARNING)
                } else {
                    biomarkerGraphingPercentLevel!!.add(min(
                        80 + (20 * ((_biomarkerFloatValue - 18f) / 18f)),
                        100f
                    ))
                    biomarkerRangeLevel!!.add((BiomarkerInformationLookup.Range.HIGH))
                    biomarkerWarningLevel!!.add(Warning.BAD)
                }
            }
            "Progesterone" -> {
                // The reading itself is stored as the graph percent, unscaled and unclamped, with
                // NORMAL and GOOD whatever its value. A reading of 250 stores 250.
                biomarkerGraphingPercentLevel!!.add(_biomarkerFloatValue)
                biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                biomarkerWarningLevel!!.add(Warning.GOOD)
            }
            "Metformin" -> {
                // Handled the same way as Progesterone and the else branch: the raw value is the
                // percent, with NORMAL and GOOD.
                biomarkerGraphingPercentLevel!!.add(_biomarkerFloatValue)
                biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                biomarkerWarningLevel!!.add(Warning.GOOD)
            }
            else -> {
                // Unknown or null descriptions also keep the raw reading as the percent and are
                // always NORMAL and GOOD, so they never show as out of range.
                biomarkerGraphingPercentLevel!!.add(_biomarkerFloatValue)
                biomarkerRangeLevel!!.add(BiomarkerInformationLookup.Range.NORMAL)
                biomarkerWarningLevel!!.add(Warning.GOOD)
            }
        }
    }

    fun setFreeBiomarkerUnit(_unit: String) {
        // Appends without touching readings or levels. This unit lines up with reading i only if
        // it is the i-th unit added.
        biomarkerUnit.add(_unit)
    }

    fun setFreeComment(_comment: String) {
        // Same positional rule as setFreeBiomarkerUnit: the i-th comment added belongs with
        // reading i.
        comment.add(_comment)
    }
}
