package com.dranovan.classifieds.model.api

/**
 * The answer type the rest adapters register a typed reader for; the car screens read the models
 * of a make from the plain JSON answer instead.
 */
class CarModelsForMakeResponse
