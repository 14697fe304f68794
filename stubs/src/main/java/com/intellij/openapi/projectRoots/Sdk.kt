// Stand-in for the host IDE: an SDK (the stand-in has none).
package com.intellij.openapi.projectRoots

interface Sdk
