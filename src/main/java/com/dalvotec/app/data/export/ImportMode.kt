package com.dalvotec.app.data.export

/**
 * Strategy used when importing a backup into the existing device database.
 */
enum class ImportMode {
    /**
     * Adding a constant forces every exhaustive when over ImportMode to handle it.
     */
    MERGE,
    REPLACE
}
