package com.jetbrains.rdclient.parameterInfo

/**
 * Parameter info for backend languages, registered per language by registerIdeaBackendExtensions.
 */
class FrontendParameterInfoHandler
