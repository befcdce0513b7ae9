/*
 * Holds a government body's identity, county, meeting schedule and optional video details.
 */
package com.g2k.heard.data.models

data class GovernmentBody(
    val id: String,
    val name: String,
    val type: String,
    val county: String,
    val meetingSchedule: String,
    val videoURL: String?,
    val videoPlatform: String?,
)
