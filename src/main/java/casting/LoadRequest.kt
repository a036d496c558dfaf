package casting

/** The media that issuePlayRequest loads on the device. */
class LoadRequest(val url: String, val title: String, val id: String, val extra: String,
                  val subtitle: String, val poster: String)
