/*
 * Room database for biomarker reference data. On first creation it is filled from a database file
 * packaged in the app's assets. Each biomarker row stores a name, low and high threshold values,
 * and a colour string for each threshold. Callers get the single shared instance through
 * getInstance and reach the table only through BiomarkerDao, whose methods are all suspend
 * functions and must run in a coroutine.
 */
package com.jalrera.kiss.view10.util

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Version 1 with one entity; changing the entity's fields requires a version bump, and the
 * destructive fallback below then drops the existing data.
 */
@Database(version = 1, entities = [BiomarkerInformation.Biomarker::class])
abstract class BiomarkerInformation : RoomDatabase() {

    /**
     * biomarkerID has no ColumnInfo, so its column keeps the name biomarkerID, which is why the
     * queries below use that exact name.
     */
    @Entity(tableName = "biomarker")
    data class Biomarker(
        @PrimaryKey val biomarkerID : Int,
        @ColumnInfo(name = "biomarker_name")val biomarkerName: String,
        @ColumnInfo(name = "low_value")val lowValue: Float,
        @ColumnInfo(name = "high_value")val highValue: Float,
        @ColumnInfo(name = "low_value_color")val lowColor: String,
        @ColumnInfo(name = "high_value_color")val highColor: String
    )

    enum class BiomarkerEnum {
        Alanine, Arginine, Asparagine, Aspartic, Caffeine, Cortisol, Cotinine, Folate, FolicAcid, GlutamicAcid, Glutamine, Glycine, Histidine, Insulin,
        Isoleucine, Leucine, Lysine, Metformin, Methionine, Neopterin, Phenylalanine, Progesterone, Proline, Serine, Threonine, TMAO, Tryptophan, Tyrosine,
        Valine, VitaminB1, VitaminB2, VitaminB5, VitaminB7, VitaminB12
    }

    @Dao
    interface BiomarkerDao {
        @Query("SELECT * from biomarker")
        suspend fun getAll(): List<Biomarker>

        /**
         * Room expands the array into the IN list; ids with no row are skipped, and an empty array
         * gives an empty list.
         */
        @Query("SELECT * from biomarker WHERE biomarkerID IN (:biomarkerIds)")
        suspend fun loadAllByIds(biomarkerIds: IntArray): List<Biomarker>

        /**
         * LIKE matches letters without regard to case; no wildcards are added, so a plain name
         * must match exactly, and null comes back when nothing matches.
         */
        @Query("SELECT * FROM biomarker WHERE biomarker_name LIKE :bioName LIMIT 1")
        suspend fun findByName(bioName: String): Biomarker?

        @Insert
        suspend fun insertAll(vararg biomarkers: Biomarker)

        /**
         * This uses the default ABORT conflict rule, so inserting an existing biomarkerID throws.
         */
        @Insert
        suspend fun insert(biomarker: Biomarker)

        /**
         * Deletes the row by its primary key; if no such row exists, nothing changes.
         */
        @Delete
        suspend fun delete(biomarker: Biomarker)

    }

    abstract fun biomarkerDao():BiomarkerDao

    /**
     * Built in memory with fixed values rather than loaded from the table.
     */
    var biomarker : Biomarker = Biomarker(1, "Alanine", 5F, 10F, "B53F51", "B53F51")

    val TAG = "Biomarker Information"

    companion object{
        @Volatile
        private var Instance : BiomarkerInformation? = null
        fun getInstance(context: Context):BiomarkerInformation?{
            if(Instance == null){
                synchronized(BiomarkerInformation::class){
                    if(Instance == null){
                        // The application context is used, so the database does not hold on to an
                        // activity. The asset is copied only when no database named
                        // "Database-name" exists yet, and its schema must match the Biomarker
                        // entity.
                        Instance = Room.databaseBuilder(
                            context.applicationContext, BiomarkerInformation::class.java,"Database-name")
                            .createFromAsset("database/biomarker-database.db")
                            .fallbackToDestructiveMigration()
                            .build()
                    }
                }
            }
            return Instance
        }
    }


}
