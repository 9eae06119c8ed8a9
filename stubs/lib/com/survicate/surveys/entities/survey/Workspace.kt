// Stand-in for the Survicate SDK's survey workspace entity (not served by any registry); the app
// only casts a cached value to it.
package com.survicate.surveys.entities.survey

class Workspace
