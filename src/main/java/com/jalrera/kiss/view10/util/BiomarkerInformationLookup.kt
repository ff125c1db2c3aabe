/*
 * Turns a '|'-delimited biomarker response into a list of UserReport objects, and maps biomarker
 * names and range bands to text from the app's string resources. parseDataAll splits the payload
 * into BiomarkerTest entries and keeps only those that belong to the requested report type. It
 * rewrites lower-case response keys such as "vitb12" into display names such as "Vitamin B12", and
 * starts a new report whenever the date changes between accepted entries. Those display names are
 * the keys that getBiomarkerGenericDescription, getBiomarkerRangeDescription and
 * getTranslatedNameLabel match, exactly and case-sensitively. The object keeps no mutable state,
 * so its functions can be called in any order. Unmatched names fall back to the name itself for
 * descriptions and labels, and to an empty string for range texts.
 */
package com.jalrera.kiss.view10.util

import android.content.Context
import android.util.Log
import com.jalrera.kiss.view10.R
import kotlin.jvm.JvmStatic

/**
 * A Kotlin object, so there is one shared instance. Apart from the TAG constant it holds no
 * fields. Every function below works only from its arguments and from the resources reached
 * through the given Context, so nothing carries over from one call to the next.
 */
object BiomarkerInformationLookup {

    /**
     * Log tag shared by every Log.v and Log.e call in this object. As a const val inside an object
     * it compiles to a static final field, so Java code can read it directly as well.
     */
    const val TAG = "BiomarkerInfoLookup"
    /**
     * Kinds of generic text. DESCRIPTION is the only value, and this is the type of the
     * typeOfDescription parameter of getBiomarkerGenericDescription. That function picks its
     * result by the biomarker name.
     */
    enum class DescriptionType {
        DESCRIPTION
    }

    /**
     * The five bands a measured value can fall into. getBiomarkerRangeDescription tests all five
     * for every biomarker it knows, so any Range paired with a known name yields a resource
     * string. The resource name ends in _high, _slightlyhigh, _normal, _slightlylow or _low to
     * match the band.
     */
    enum class Range {
        HIGH,
        LOW,
        NORMAL,
        SLIGHTLY_HIGH,
        SLIGHTLY_LOW
    }

    /**
     * Returns the general explanatory text for a biomarker, looked up by its display name.
     * Matching is exact and case-sensitive: "Lysine" gives R.string.desc_lysine, while "lysine" or
     * "vitb12" reach the else branch. Those come back as the same string that was passed in, so
     * the caller gets the bare name instead of a description rather than an exception. Every name
     * that parseDataAll stores in a report has an entry here.
     */
    fun getBiomarkerGenericDescription(context: Context,
                                       biomarker: String,
                                       typeOfDescription: Enum<DescriptionType>,
                                       reportType: UserReport.ReportType
    ): String {

        // Cholesterol, BCAA, Total AA and Glucose have range texts in getBiomarkerRangeDescription
        // but no entry here, so for them the name itself is returned. The same happens for the raw
        // response keys, such as "folicacid", that parseDataAll renames before storing.
        val returnString = when (biomarker) {
            "Lysine" -> {context.getString(R.string.desc_lysine)}
            "Serine" -> {context.getString(R.string.desc_serine)}
            "Valine" -> {context.getString(R.string.desc_valine)}
            "Arginine" -> {context.getString(R.string.desc_arginine)}
            "Vitamin B1" -> {context.getString(R.string.desc_vitb1)}
            "Vitamin B2" -> {context.getString(R.string.desc_vitb2)}
            "Vitamin B5" -> {context.getString(R.string.desc_vitb5)}
            "Vitamin B7" -> {context.getString(R.string.desc_vitb7)}
            "Progesterone" -> {context.getString(R.string.desc_progesterone)}
            "Insulin" -> {context.getString(R.string.desc_insulin)}
            "Histidine" -> {context.getString(R.string.desc_histidine)}
            "Neopterin" -> {context.getString(R.string.desc_neopterin)}
            "Tyrosine" -> {context.getString(R.string.desc_tyrosine)}
            "Asparagine" -> {context.getString(R.string.desc_asparagine)}
            "Aspartic" -> {context.getString(R.string.desc_aspartic)}
            "Cortisol" -> {context.getString(R.string.desc_cortisol)}
            "Glutamic Acid" -> {context.getString(R.string.desc_glutamicacid)}
            "Glutamine" -> {context.getString(R.string.desc_glutamine)}
            "Cotinine" -> {context.getString(R.string.desc_cotinine)}
            "Caffeine" -> {context.getString(R.string.desc_caffeine)}
            "TMAO" -> {context.getString(R.string.desc_tmao)}
            "Vitamin B12" -> {context.getString(R.string.desc_vitb12)}
            "Phenylalanine" -> {context.getString(R.string.desc_phenylalanine)}
            "Threonine" -> {context.getString(R.string.desc_threonine)}
            "Alanine" -> {context.getString(R.string.desc_alanine)}
            "Tryptophan" -> {context.getString(R.string.desc_tryptophan)}
            "Metformin" -> {context.getString(R.string.desc_metformin)}
            "Methionine" -> {context.getString(R.string.desc_methionine)}
            "Folic Acid" -> {context.getString(R.string.desc_folicacid)}
            "Proline" -> {context.getString(R.string.desc_proline)}
            "Isoleucine" -> {context.getString(R.string.desc_isoleucine)}
            "Leucine" -> {context.getString(R.string.desc_leucine)}
            "Glycine" -> {context.getString(R.string.desc_glycine)}
            "Folate" -> {context.getString(R.string.desc_folate)}
            else -> {biomarker}
        }

        return returnString
    }

    /**
     * Returns the advice text for one biomarker in one range band, such as
     * desc_action_cortisol_slightlylow for ("Cortisol", Range.SLIGHTLY_LOW). The name must match a
     * case exactly, with the same spelling and capitals as the display names parseDataAll stores.
     * An unknown name is logged twice and gives an empty string, so callers can tell a missing
     * text from a found one by checking for "".
     */
    fun getBiomarkerRangeDescription(context: Context,
                                     biomarkerName: String,
                                     range: Enum<Range>,
                                     reportType: UserReport.ReportType
    ): String {

        // Each known name has a chain that tests all five Range values and returns on the match,
        // so control never falls out of the when for a known name. Only the else branch leads on
        // to the empty-string return at the end. Example: ("Serine", Range.SLIGHTLY_HIGH) returns
        // desc_action_serine_slightlyhigh. ("Glutamic acid", Range.HIGH) differs in case from
        // "Glutamic Acid", so it logs twice and returns "".
        when (biomarkerName) {
            "Lysine" ->  {
                // range can only hold one of the five Range constants, and == on enum constants
                // compares them by identity. So exactly one test in each chain matches, and the
                // order of the tests does not change the result.
                if (range == Range.HIGH) {
                    return context.getString((R.string.desc_action_lysine_high))
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_lysine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_lysine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_lysine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_lysine_low)
                }
            }
            "Serine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_serine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_serine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_serine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_serine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_serine_low)
                }
            }
            "Valine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_valine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_valine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_valine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_valine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_valine_low)
                }
            }
            "Arginine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_arginine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_arginine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_arginine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_arginine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_arginine_low)
                }
            }
            "Vitamin B1" ->  {
                // parseDataAll stores this name, for VitaminB reports only, when the response key
                // is "vitb1". The two spellings must stay in step for this text to be found.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_vitb1_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_vitb1_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_vitb1_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_vitb1_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_vitb1_low)
                }
            }
            "Vitamin B2" ->  {
                // parseDataAll stores this name, for VitaminB reports only, from the response key
                // "vitb2".
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_vitb2_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_vitb2_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_vitb2_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_vitb2_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_vitb2_low)
                }
            }
            "Vitamin B5" ->  {
                // parseDataAll stores this name, for VitaminB reports only, from the response key
                // "vitb5".
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_vitb5_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_vitb5_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_vitb5_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_vitb5_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_vitb5_low)
                }
            }
            "Vitamin B7" ->  {
                // parseDataAll stores this name, for VitaminB reports only, from the response key
                // "vitb7".
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_vitb7_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_vitb7_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_vitb7_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_vitb7_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_vitb7_low)
                }
            }
            "Total AA" ->  {
                // Total AA has range texts here, but parseDataAll has no case for it, so reports
                // it builds never hold this name. getBiomarkerGenericDescription also has no entry
                // for it and returns the bare name.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_totalaa_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_totalaa_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_totalaa_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_totalaa_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_totalaa_low)
                }
            }
            "Progesterone" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_progesterone_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_progesterone_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_progesterone_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_progesterone_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_progesterone_low)
                }
            }
            "Insulin" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_insulin_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_insulin_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_insulin_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_insulin_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_insulin_low)
                }
            }
            "Histidine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_histidine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_histidine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_histidine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_histidine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_histidine_low)
                }
            }
            "Neopterin" ->  {
                // parseDataAll stores "Neopterin" only from the lower-case response key
                // "neopterin", and only for Viral, Cardiac and Depression reports.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_neopterin_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_neopterin_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_neopterin_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_neopterin_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_neopterin_low)
                }
            }
            "Tyrosine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_tyrosine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_tyrosine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString((R.string.desc_action_tyrosine_normal))
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_tyrosine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_tyrosine_low)
                }
            }
            "Asparagine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_asparagine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_asparagine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_asparagine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_asparagine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_asparagine_low)
                }
            }
            "Aspartic" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_aspartic_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_aspartic_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_aspartic_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_aspartic_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_aspartic_low)
                }
            }
            "Cortisol" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_cortisol_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_cortisol_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_cortisol_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_cortisol_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_cortisol_low)
                }
            }
            "Glutamic Acid" ->  {
                // This key has a space and capitals. parseDataAll writes exactly this form when
                // the response key is "glutamic_acid", so a change to either spelling breaks the
                // lookup.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_glutamicacid_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_glutamicacid_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_glutamicacid_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_glutamicacid_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_glutamicacid_low)
                }
            }
            "Glutamine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_glutamine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_glutamine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_glutamine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_glutamine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_glutamine_low)
                }
            }
            "Cotinine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_cotinine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_cotinine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_cotinine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_cotinine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_cotinine_low)
                }
            }
            "Caffeine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_caffeine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_caffeine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_caffeine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_caffeine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_caffeine_low)
                }
            }
            "Cholesterol" ->  {
                // Like Total AA, Cholesterol has range texts here but no case in parseDataAll and
                // no generic description.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_cholesterol_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_cholesterol_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_cholesterol_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_cholesterol_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_cholesterol_low)
                }
            }
            "BCAA" ->  {
                // BCAA has range texts only; parseDataAll does not produce this name, and
                // getBiomarkerGenericDescription returns it unchanged.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_bcaa_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_bcaa_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_bcaa_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_bcaa_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_bcaa_low)
                }
            }
            "TMAO" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_tmao_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_tmao_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_tmao_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_tmao_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_tmao_low)
                }
            }
            "Vitamin B12" ->  {
                // parseDataAll stores this name, for VitaminB reports only, from the response key
                // "vitb12".
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_vitb12_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_vitb12_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_vitb12_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_vitb12_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_vitb12_low)
                }
            }
            "Phenylalanine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_phenylalanine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_phenylalanine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_phenylalanine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_phenylalanine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_phenylalanine_low)
                }
            }
            "Threonine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_threonine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_threonine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_threonine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_threonine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_threonine_low)
                }
            }
            "Alanine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_alanine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_alanine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_alanine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_alanine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_alanine_low)
                }
            }
            "Tryptophan" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_tryptophan_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_tryptophan_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_tryptophan_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_tryptophan_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_tryptophan_low)
                }
            }
            "Metformin" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_metformin_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_metformin_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_metformin_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_metformin_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_metformin_low)
                }
            }
            "Methionine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_methionine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_methionine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_methionine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_methionine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_methionine_low)
                }
            }
            "Folic Acid" ->  {
                // parseDataAll stores "Folic Acid" from the response key "folicacid" for General,
                // Stroke, Cancer and Folate reports. It is kept apart from "Folate" below, which
                // has its own texts.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_folicacid_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_folicacid_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_folicacid_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_folicacid_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_folicacid_low)
                }
            }
            "Proline" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_proline_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_proline_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_proline_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_proline_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_proline_low)
                }
            }
            "Isoleucine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_isoleucine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_isoleucine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_isoleucine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_isoleucine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_isoleucine_low)
                }
            }
            "Leucine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_leucine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_leucine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_leucine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_leucine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_leucine_low)
                }
            }
            "Glucose" ->  {
                // Glucose has range texts here, but no case in parseDataAll and no entry in
                // getBiomarkerGenericDescription or getTranslatedNameLabel beyond the fallback.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_glucose_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_glucose_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_glucose_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_glucose_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_glucose_low)
                }
            }
            "Glycine" ->  {
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_glycine_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_glycine_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_glycine_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_glycine_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_glycine_low)
                }
            }
            "Folate" ->  {
                // Folate is a separate name from Folic Acid, with its own five texts. parseDataAll
                // can put both into the same report.
                if (range == Range.HIGH) {
                    return context.getString(R.string.desc_action_folate_high)
                } else if (range == Range.SLIGHTLY_HIGH) {
                    return context.getString(R.string.desc_action_folate_slightlyhigh)
                } else if (range == Range.NORMAL) {
                    return context.getString(R.string.desc_action_folate_normal)
                } else if (range == Range.SLIGHTLY_LOW) {
                    return context.getString(R.string.desc_action_folate_slightlylow)
                } else if (range == Range.LOW) {
                    return context.getString(R.string.desc_action_folate_low)
                }
            }
            else -> {
                // Reached for any name without a chain above, including case or spelling variants
                // of a listed name. After this log, control drops to the shared log and the empty
                // return below.
                Log.v(TAG, "biomarker name missing description :"+biomarkerName)
            }
        }
        // Reached only through the else branch above, since every known-name chain returns. The
        // range is included so the log shows which band was asked for.
        Log.v(TAG, "returning empty string might be missing a description for "+biomarkerName+" for the description type "+range)
        // An empty string, not the name, marks a missing text here. getBiomarkerGenericDescription
        // and getTranslatedNameLabel instead fall back to the name.
        return ""
    }





    @JvmStatic
    fun parseDataAll(response: String?, reportType: UserReport.ReportType): ArrayList<UserReport> {

        // Every parsed entry of the payload, in response order, before any filtering by report
        // type.
        var rangeTest: ArrayList<BiomarkerTest>
        // Result list. It is assigned a fresh list below before any use, so the !! on it further
        // down never meets null.
        var userReport : ArrayList<UserReport>? = null
        // Index of the report now being filled. It starts at 0 and is only raised together with an
        // add, so it always equals userReport.size - 1 and every get(uReport) below stays in
        // range.
        var uReport: Int = 0

        // Working copy of response. The null test below lets the compiler treat it as a non-null
        // String from there on.
        var outtemp : String?
        outtemp = response

        rangeTest = arrayListOf<BiomarkerTest>()
        userReport = java.util.ArrayList<UserReport>()

        // A null response yields a single default report with nothing parsed. This path returns
        // before the add further down, so the list still has exactly one element.
        if (outtemp == null) {
            userReport!!.add(UserReport())
            return userReport
        }

        // Field 0 is ignored, field 1 is the status, and field 2 is either the biomarker list
        // (status "OK") or an error message. Example: "x|OK|d@t1~n@Lysine~v@12^d@t1~n@Serine~v@8".
        // dropLastWhile removes trailing empty fields, so "x|OK|" has only two fields and takes
        // the "Empty" path.
        var lineAll: Array<String?>?

        lineAll = outtemp.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // Report 0 is added before the status check, so the OK path, the "Empty" marker and the
        // error path all have a report at index 0 to write into. For a response such as "" or
        // "x|FAIL", with no third field, this default report is all that is returned.
        userReport!!.add(UserReport())

        // The status must be exactly "OK"; any other text, including "ok", goes to the error
        // branch when a third field exists. The size test guards the [1] access for inputs with
        // only one field.
        if (lineAll.size > 1 && lineAll[1] == ("OK")) {
            // Without a payload field, control goes to the else branch below, which marks report 0
            // as "Empty".
            if (lineAll.size > 2) {
                // Entries are separated by '^'. Kotlin's split keeps trailing empty pieces, so
                // "a^b^" gives three entries, the last one empty. Every entry, empty or not, needs
                // at least three '~'-separated fields, because get(1) and get(2) below throw
                // ArrayIndexOutOfBoundsException on a shorter array.
                var allBiomarker: Array<String?>?
                allBiomarker = lineAll[2]?.split("\\^".toRegex())?.toTypedArray()

                // First pass: each entry becomes a BiomarkerTest with no filtering. Unknown names
                // are kept here and are dropped only by the when in the second pass.
                for (bioTestIndex in 0..allBiomarker!!.size-1) {
                    var oneBiomarker: Array<String?>?
                    oneBiomarker = allBiomarker!![bioTestIndex]?.split("~".toRegex())?.toTypedArray()


                    // Only the text after the last '@' is kept, so "n@Lysine" gives "Lysine". A
                    // field with no '@' is used whole. The fields are date, name and value, in the
                    // order of BiomarkerTest, whatever the local names say.
                    var bioName = oneBiomarker?.get(0)?.split("@".toRegex())?.toTypedArray()?.last()
                    var bioValue = oneBiomarker?.get(1)?.split("@".toRegex())?.toTypedArray()?.last()
                    var date = oneBiomarker?.get(2)?.split("@".toRegex())?.toTypedArray()?.last()
                    // A null piece becomes an empty string through ?:, so BiomarkerTest always
                    // receives three non-null strings.
                    rangeTest.add(BiomarkerTest(bioName ?: "", bioValue ?: "", date ?: ""))                    }


                // Second pass over the entries in response order. Grouping depends on that order,
                // because each entry's date is compared only with the report currently being
                // filled, not with earlier ones.
                for (langueItem in 0..rangeTest.size-1) {
                    val testname = rangeTest[langueItem].biomarkerName
                    // Date of this entry. It is compared with the datetime of the current report
                    // to decide whether a new report starts.
                    val date = rangeTest[langueItem].date


                    // Each case accepts the entry only for certain report types. Capitalised keys
                    // are stored under the same name. The lower-case keys "glutamic_acid",
                    // "vitb1", "vitb2", "vitb5", "vitb7", "vitb12", "neopterin" and "folicacid"
                    // are stored under display names such as "Vitamin B12", which are the keys the
                    // lookup functions in this object match. Names with no case here, such as
                    // "Glucose" or "lysine", only reach the logging else branch.
                    when(testname) {
                        "Lysine"->{
                            // Lysine is taken for Malnutrition and Beauty reports only. For other
                            // types the entry is skipped entirely, leaving uReport and the current
                            // report untouched, so a skipped entry with a new date does not start
                            // a report.
                            if (reportType == UserReport.ReportType.Malnutrition || reportType == UserReport.ReportType.Beauty) {
                                Log.v(TAG, "Insulin")
                                // A new report starts only when the date differs from the current
                                // report's datetime and the current report's getDesc(0) no longer
                                // returns "NULL"; while it does return "NULL", the current report
                                // is reused. Example with Malnutrition: entries (t1, Lysine), (t1,
                                // Serine), (t2, Lysine) put Lysine and Serine into report 0 for
                                // t1. The third entry then opens report 1 for t2, provided
                                // getDesc(0) of report 0 is no longer "NULL".
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                // Within one report a name is stored once. A second entry with the
                                // same name for the same report keeps the first value and only
                                // logs. The datetime is written only when a value is actually
                                // stored.
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Serine" ->{
                            // Serine is taken for Malnutrition reports only. The grouping and
                            // duplicate steps follow the same rules as the Lysine case.
                            if (reportType == UserReport.ReportType.Malnutrition ) {
                                Log.v(TAG, "Serine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Valine" ->{
                            // Valine is taken for Pregnancy reports only.
                            if (reportType == UserReport.ReportType.Pregnancy ) {
                                Log.v(TAG, "Valine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Arginine" ->{
                            // Arginine is taken for Malnutrition reports only.
                            if (reportType == UserReport.ReportType.Malnutrition) {
                                Log.v(TAG, "Arginine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "glutamic_acid" ->{
                            // Taken for Malnutrition reports only. The response key
                            // "glutamic_acid" is checked and stored under "Glutamic Acid", so
                            // matchDesc and setFreeBiomarkerDesc see the display name, not the
                            // key.
                            if (reportType == UserReport.ReportType.Malnutrition) {
                                Log.v(TAG, "Glutamic Acid")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc("Glutamic Acid")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Glutamic Acid", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "vitb12" ->{
                            // This log runs for every "vitb12" entry, before the report-type test,
                            // while most other cases log only inside the test.
                            Log.v(TAG, "Vitamin B12")
                            // Vitamin B12 is taken for VitaminB reports only, and is stored under
                            // the display name "Vitamin B12".
                            if (reportType == UserReport.ReportType.VitaminB) {
                                // The two grouping conditions are joined with &&, which Kotlin
                                // evaluates left to right and stops early. This behaves exactly
                                // like the nested ifs in the other cases.
                                if (date != userReport!!.get(uReport).datetime && !userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                    uReport += 1
                                    userReport.add(UserReport())
                                }
                                if (userReport!!.get(uReport).matchDesc("Vitamin B12")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Vitamin B12", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Progesterone" ->{
                            // Progesterone is taken for Pregnancy reports only.
                            if (reportType == UserReport.ReportType.Pregnancy ) {
                                Log.v(TAG, "Progesterone")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Insulin" ->{
                            // Insulin is taken for Diabetes reports only.
                            if (reportType == UserReport.ReportType.Diabetes ) {
                                Log.v(TAG, "Insulin")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Histidine" ->{
                            // Histidine is taken for Malnutrition reports only.
                            if (reportType == UserReport.ReportType.Malnutrition ) {
                                Log.v(TAG, "Histidine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "neopterin" ->run{
                            // run only executes its block in place, so this case behaves like the
                            // plain-brace ones. Neopterin is taken for Viral, Cardiac and
                            // Depression reports.
                            if (reportType == UserReport.ReportType.Viral ||
                                reportType == UserReport.ReportType.Cardiac ||
                                reportType == UserReport.ReportType.Depression) {
                                Log.v(TAG, "Neopterin")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        // Logs the index of the report being closed, before the
                                        // increment.
                                        Log.v(TAG, "new report added" + uReport)
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                // The lower-case key is stored under "Neopterin". A capitalised
                                // "Neopterin" entry in the response has no case of its own and
                                // falls to the else branch.
                                if (userReport!!.get(uReport).matchDesc("Neopterin")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Neopterin", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                    Log.v(TAG, "added biomarker stuff")
                                }
                            }
                        }
                        "Tyrosine" ->run{
                            // Tyrosine is taken for Depression and Malnutrition reports.
                            if (reportType == UserReport.ReportType.Depression ||
                                reportType == UserReport.ReportType.Malnutrition) {
                                Log.v(TAG, "Tyrosine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Asparagine" ->{
                            // Asparagine is taken for Malnutrition reports only.
                            if (reportType == UserReport.ReportType.Malnutrition) {
                                Log.v(TAG, "Asparagine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Aspartic" ->{
                        // Aspartic is taken for Malnutrition reports only, under that same name,
                        // which is the key the lookup functions above use.
                        if (reportType == UserReport.ReportType.Malnutrition) {
                            Log.v(TAG, "Aspartic")
                            if (date != userReport!!.get(uReport).datetime) {
                                if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                    uReport += 1
                                    userReport.add(UserReport())
                                }
                            }
                            if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                Log.v(TAG, "there were 2 entries with the same description")
                            } else {
                                userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                            }
                        }
                    }
                        "Cortisol" -> run {
                            // Cortisol is taken for General and Stress reports.
                            if (reportType == UserReport.ReportType.General ||
                                reportType == UserReport.ReportType.Stress) {
                                Log.v(TAG, "Cortisol")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        Log.v(TAG, "new report added")
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Glutamine" ->{
                                // Glutamine is taken for Cancer reports only. This case logs
                                // nothing of its own, so only a duplicate shows up in the log.
                                if (reportType == UserReport.ReportType.Cancer) {                                    if (date != userReport!!.get(uReport).datetime) {
                                if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                    uReport += 1
                                    userReport.add(UserReport())
                                }
                            }
                            if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                Log.v(TAG, "there were 2 entries with the same description")
                            } else {
                                userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                            }
                        }
                    }
                        "Cotinine" -> run {
                            // Cotinine is taken for General, Behavior and Smoking reports.
                            if (reportType == UserReport.ReportType.General ||
                                reportType == UserReport.ReportType.Behavior ||
                                reportType == UserReport.ReportType.Smoking) {
                                Log.v(TAG, "Cotinine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Caffeine" -> run {
                            // Caffeine is taken for Behavior reports only.
                            if (reportType == UserReport.ReportType.Behavior) {
                                Log.v(TAG, "Caffeine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "TMAO" -> run {
                            // TMAO is taken for Cardiac reports only.
                            if (reportType == UserReport.ReportType.Cardiac) {
                                Log.v(TAG, "TMAO")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "vitb1" -> {
                            // Logged for every "vitb1" entry, whatever the report type.
                            Log.v(TAG, "Vitamin B1")
                            // Vitamin B1 is taken for VitaminB reports only.
                            if (reportType == UserReport.ReportType.VitaminB) {
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                // The key "vitb1" is checked and stored under "Vitamin B1",
                                // matching the lookup keys above.
                                if (userReport!!.get(uReport).matchDesc("Vitamin B1")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Vitamin B1", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "vitb2" -> {
                            // Logged for every "vitb2" entry, whatever the report type.
                            Log.v(TAG, "Vitamin B2")
                            // Vitamin B2 is taken for VitaminB reports only.
                            if (reportType == UserReport.ReportType.VitaminB) {
                                if (date != userReport!!.get(uReport).datetime && !userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                    uReport += 1
                                    userReport.add(UserReport())
                                }
                                // The key "vitb2" is checked and stored under "Vitamin B2".
                                if (userReport!!.get(uReport).matchDesc("Vitamin B2")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Vitamin B2", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "vitb5" -> {
                            // Logged for every "vitb5" entry, whatever the report type.
                            Log.v(TAG, "Vitamin B5")
                            // Vitamin B5 is taken for VitaminB reports only.
                            if (reportType == UserReport.ReportType.VitaminB) {
                                if (date != userReport!!.get(uReport).datetime && !userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                    uReport += 1
                                    userReport.add(UserReport())
                                }
                                // The key "vitb5" is checked and stored under "Vitamin B5".
                                if (userReport!!.get(uReport).matchDesc("Vitamin B5")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Vitamin B5", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "vitb7" -> {
                            // Logged for every "vitb7" entry, whatever the report type.
                            Log.v(TAG, "Vitamin B7")
                            // Vitamin B7 is taken for VitaminB reports only.
                            if (reportType == UserReport.ReportType.VitaminB) {
                                if (date != userReport!!.get(uReport).datetime && !userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                    uReport += 1
                                    userReport.add(UserReport())
                                }
                                // The key "vitb7" is checked and stored under "Vitamin B7".
                                if (userReport!!.get(uReport).matchDesc("Vitamin B7")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Vitamin B7", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Phenylalanine" -> run {
                            // Phenylalanine is taken for Malnutrition reports only.
                            if (reportType == UserReport.ReportType.Malnutrition) {
                                Log.v(TAG, "Phenylalanine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Threonine" -> run {
                            // Threonine is taken for Malnutrition and Beauty reports.
                            if (reportType == UserReport.ReportType.Malnutrition ||
                                reportType == UserReport.ReportType.Beauty) {
                                Log.v(TAG, "Threonine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "folicacid" -> {
                            // Folic acid is taken for General, Stroke, Cancer and Folate reports.
                            if (reportType == UserReport.ReportType.General ||
                                    reportType == UserReport.ReportType.Stroke ||
                                    reportType == UserReport.ReportType.Cancer ||
                                    reportType == UserReport.ReportType.Folate) {
                                Log.v(TAG, "Folic Acid")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                // The key "folicacid" is checked and stored under "Folic Acid".
                                // "Folate" entries have their own case and name, so both can sit
                                // in one report without counting as duplicates.
                                if (userReport!!.get(uReport).matchDesc("Folic Acid")) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc("Folic Acid", rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Alanine" -> run {
                            // Alanine is taken for Malnutrition reports only.
                            if (reportType == UserReport.ReportType.Malnutrition) {
                                Log.v(TAG, "Alanine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        Log.v(TAG, "new report added")
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Tryptophan" -> {
                                // Logged for every Tryptophan entry, before the report-type test.
                                Log.v(TAG, "Tryptophan")
                            // Tryptophan is taken for Cancer reports only.
                            if (reportType == UserReport.ReportType.Cancer) {
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Metformin" -> run {
                            // Metformin is taken for Diabetes reports only.
                            if (reportType == UserReport.ReportType.Diabetes) {
                                Log.v(TAG, "Metformin")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Methionine" -> run {
                            // Methionine is taken for Pregnancy reports only.
                            if (reportType == UserReport.ReportType.Pregnancy) {
                                Log.v(TAG, "Methionine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Proline" -> run {
                            // Proline is taken for Malnutrition and Beauty reports.
                            if (reportType == UserReport.ReportType.Malnutrition ||
                                reportType == UserReport.ReportType.Beauty) {
                                Log.v(TAG, "Proline")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Isoleucine" -> run {
                            // Isoleucine is taken for Pregnancy reports only.
                            if (reportType == UserReport.ReportType.Pregnancy) {
                                Log.v(TAG, "Isoleucine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Leucine" -> run {
                            // Leucine is taken for Pregnancy reports only.
                            if (reportType == UserReport.ReportType.Pregnancy) {
                                Log.v(TAG, "Leucine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Glycine" -> run {
                            // Glycine is taken for Malnutrition and Beauty reports.
                            if (reportType == UserReport.ReportType.Malnutrition ||
                                reportType == UserReport.ReportType.Beauty) {
                                Log.v(TAG, "Glycine")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        "Folate" -> run {
                            // Folate is taken for General, Pregnancy and Folate reports, under its
                            // own name, separate from Folic Acid.
                            if (reportType == UserReport.ReportType.General ||
                                reportType == UserReport.ReportType.Pregnancy ||
                                reportType == UserReport.ReportType.Folate) {
                                Log.v(TAG, "Folate")
                                if (date != userReport!!.get(uReport).datetime) {
                                    if (!userReport!!.get(uReport).getDesc(0).equals("NULL")) {
                                        uReport += 1
                                        userReport.add(UserReport())
                                    }
                                }
                                if (userReport!!.get(uReport).matchDesc(rangeTest[langueItem].biomarkerName)) {
                                    Log.v(TAG, "there were 2 entries with the same description")
                                } else {
                                    userReport!!.get(uReport).setFreeBiomarkerDesc(rangeTest[langueItem].biomarkerName, rangeTest[langueItem].biomarkerValueString)
                                    userReport!!.get(uReport).datetime = rangeTest[langueItem].date
                                }
                            }
                        }
                        else -> {
                            // Names with no case, including any case or spelling variant of a
                            // listed key, are logged and dropped. They do not affect grouping or
                            // uReport.
                            Log.v(TAG, "Default was reached with biomarker:"+rangeTest[langueItem].biomarkerName)
                        }
                    }
                }
            } else {
                // Status is OK but there is no payload field. The date slot of report 0 holds the
                // marker "Empty" in place of a date, and no biomarker is stored.
                userReport!!.get(0).datetime = "Empty"
            }

        } else if (lineAll.size > 2) {
            // Status is not "OK" and a third field exists, so that field is read as an error text.
            // Example: "x|ERR| No network " ends with datetime "Network" on report 0.
            val parKey = lineAll[2]
            // True while the scan is still moving forward over leading blanks; false once it has
            // turned to trim from the end.
            var bPositive = true
            var iPositive = 0
            // iPositive and iNegative bound the kept text, both inclusive. For an empty text
            // iNegative starts at -1, the loop never runs, and the result is "".
            var iNegative = parKey!!.length-1
            // strip leading and trailing whitespace from the error message
            while (iPositive <= iNegative) {
                // One step of a two-phase scan: leading characters are skipped first, then
                // trailing ones, until each side rests on a non-blank character or the indexes
                // cross.
                var bAscii : Boolean
                if (bPositive) {
                    // A character counts as blank when its code is at most that of a space. This
                    // covers tab, newline and other control characters, the same test that
                    // java.lang.String.trim uses.
                    bAscii = parKey!![iPositive] <= ' '
                } else {
                    bAscii = parKey!![iNegative] <= ' '
                }
                // Leading phase: the first non-blank character ends it and switches to the
                // trailing phase without moving iPositive.
                if (bPositive) {
                    if (!bAscii) {
                        bPositive = false
                    } else {
                        iPositive += 1
                    }
                } else {
                    // Trailing phase: stop at the last non-blank character. This side always finds
                    // one, because the leading phase stopped on a non-blank character at
                    // iPositive.
                    if (!bAscii){
                        break
                    } else {
                        iNegative=iNegative-1
                    }
                }
            }
            // The trimmed text replaces field 2. Example: "  No login \n" leaves iPositive at 2
            // and iNegative at 9, so subSequence(2, 10) gives "No login". An all-blank "   "
            // pushes iPositive to 3 past iNegative 2, giving subSequence(3, 3), which is "".
            lineAll!![2] = parKey!!.subSequence(iPositive, iNegative + 1).toString()
            Log.e(TAG, "Website returned an error message:"+lineAll!![2])
            // Exact, case-sensitive match on the trimmed text. Anything else, including an empty
            // text, becomes "Default".
            val httpError: String = when (lineAll!![2]) {
                "eNano Health website down" -> "Website"
                "No network" -> "Network"
                "No login" -> "Login"
                else -> {
                    Log.e(TAG, "Website returned a default error message:" + "Default")
                    "Default"
                }
            }
            // uReport is still 0 on this path, so the category goes into the datetime of the only
            // report in the list.
            userReport!!.get(uReport).datetime = httpError
        }
        // Holds at least one report on every path. After an OK response with data it may hold one
        // report per date group.
        return userReport
    }


    /**
     * Returns the label to show for a biomarker display name: a string resource for the names that
     * have a label_biomarker entry, and the name unchanged for every other name, listed or not.
     * Example: "Cortisol" gives R.string.label_biomarker_cortisol, while "Lysine" and "Glucose"
     * both come back as passed in.
     */
    fun getTranslatedNameLabel(context: Context,
                               biomarker: String): String {

        // Cases that return biomarker give the same result as else; only the getString cases
        // change the text. Matching is case-sensitive, so "cortisol" or the raw key "folicacid" is
        // returned as is.
        val returnString = when (biomarker) {
            "Lysine" -> {biomarker}
            "Serine" -> {biomarker}
            "Valine" -> {biomarker}
            "Arginine" -> {biomarker}
            "Vitamin B1" -> {biomarker}
            "Vitamin B2" -> {biomarker}
            "Vitamin B5" -> {biomarker}
            "Vitamin B7" -> {biomarker}
            "Progesterone" -> {context.getString(R.string.label_biomarker_progesterone)}
            "Insulin" -> {context.getString(R.string.label_biomarker_insulin)}
            "Histidine" -> {biomarker}
            "Neopterin" -> {context.getString(R.string.label_biomarker_neopterin)}
            "Tyrosine" -> {biomarker}
            "Asparagine" -> {biomarker}
            "Aspartic" -> {biomarker}
            "Cortisol" -> {context.getString(R.string.label_biomarker_cortisol)}
            "Glutamic Acid" -> {biomarker}
            "Glutamine" -> {context.getString(R.string.label_biomarker_glutamine)}
            "Cotinine" -> {context.getString(R.string.label_biomarker_cotinine)}
            "Caffeine" -> {context.getString(R.string.label_biomarker_caffeine)}
            "TMAO" -> {context.getString(R.string.label_biomarker_tmao)}
            "Vitamin B12" -> {biomarker}
            "Phenylalanine" -> {biomarker}
            "Threonine" -> {biomarker}
            "Alanine" -> {biomarker}
            "Tryptophan" -> {context.getString(R.string.label_biomarker_tryptophan)}
            "Metformin" -> {context.getString(R.string.label_biomarker_metformin)}
            "Methionine" -> {biomarker}
            "Folic Acid" -> {context.getString(R.string.label_biomarker_folicacid)}
            "Proline" -> {biomarker}
            "Isoleucine" -> {biomarker}
            "Leucine" -> {biomarker}
            "Glycine" -> {biomarker}
            "Folate" -> {context.getString(R.string.label_biomarker_folate)}
            else -> {biomarker}
        }

        return returnString
    }
}
