package com.payu.ui.view.fragments

/**
 * Where the deletion of a saved card stands.
 */
enum class SavedCardUpdateState { CARD_DELETION_REQUESTED, CARD_DELETED }

/**
 * Whether the saved-cards screen is online.
 */
enum class NetworkState { NETWORK_AVAILABLE, NETWORK_OFFLINE }
