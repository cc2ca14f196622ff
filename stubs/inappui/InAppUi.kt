// Stand-in for in-app messaging's UI: the impression listener of a display, and a message with
// its campaign.
package inappui

class ImpressionListener(@JvmField val display: InAppDisplay)

class InAppMessage(@JvmField val campaignMetadata: CampaignMetadata)

class CampaignMetadata(@JvmField val campaignId: String)
