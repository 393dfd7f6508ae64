/*
 * Keeps, per normalized action place, the last backend presentation received for each backend
 * action id. Every read, write and clear asserts the dispatch thread.
 */
package com.jetbrains.rdclient.actions.cwm

import com.jetbrains.rd.platform.util.getApplication
import com.jetbrains.rider.model.PresentationModel

class FrontendActionUpdateCache {

  /**
   * map: place -> backend action id -> last presentation
   */
  private val place2actionIdWithLastPresentation = HashMap<String, MutableMap<String, PresentationModel>>()

  fun getPresentationUpdate(backendActionId: String, place: String): PresentationModel? {
    getApplication().assertIsDispatchThread()
    assertNormalizedActionPlace(place)
    // getOrPut adds an empty map for an unseen place, so even a lookup leaves an entry behind.
    return place2actionIdWithLastPresentation.getOrPut(place) { mutableMapOf() }[backendActionId]
  }

  fun putPresentationUpdate(backendActionId: String, place: String, presentationModel: PresentationModel) {
    getApplication().assertIsDispatchThread()
    assertNormalizedActionPlace(place)
    place2actionIdWithLastPresentation.getOrPut(place) { mutableMapOf() }[backendActionId] = presentationModel
  }

  fun clear(place: String) {
    getApplication().assertIsDispatchThread()
    assertNormalizedActionPlace(place)
    // The place keeps a key mapped to an empty map instead of being removed.
    place2actionIdWithLastPresentation[place] = mutableMapOf()
  }

}
