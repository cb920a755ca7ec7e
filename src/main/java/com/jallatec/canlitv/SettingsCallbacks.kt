package com.jallatec.canlitv

/**
 * Ayarlar ekranı için tüm callback fonksiyonlarını içeren data class.
 */
data class SettingsCallbacks(
    // ─── Oynatıcı ───
    val onVideoQualityChanged: (String) -> Unit,
    val onVideoFormatChanged: (String) -> Unit,

    // ─── Görünüm ───
    val onChannelListLayoutToggle: () -> Unit,
    val onSidebarOpacityChanged: (Int) -> Unit,
    val onBannerPositionChanged: (String) -> Unit,
    val onBannerScaleChanged: (String) -> Unit,
    val onLanguageChanged: (String) -> Unit,

    // ─── Geçmiş ───
    val onRecentHistoryToggle: (Boolean) -> Unit,
    val onClearRecentHistory: () -> Unit,

    // ─── Liste Navigasyon ───
    val onOpenCategoryManager: () -> Unit,
    val onOpenM3uMenu: () -> Unit,
    val onOpenXtreamMenu: () -> Unit,
    val onOpenLocalMenu: () -> Unit,
    val onResetToDefaultList: () -> Unit,
    val onClearCache: () -> Unit,

    // ─── Hakkında ───
    val onOpenContact: () -> Unit,
    val onOpenTelegram: () -> Unit,

    // ─── M3U ───
    val onSaveM3uUrl: (url: String, name: String) -> Unit,
    val onLoadM3uFromHistory: (url: String) -> Unit,
    val onEditM3uFromHistory: (oldUrl: String, newUrl: String, newName: String) -> Unit,
    val onDeleteM3uFromHistory: (url: String) -> Unit,

    // ─── Xtream ───
    val onSaveXtreamAccount: (server: String, user: String, pass: String) -> Unit,
    val onLoadXtreamFromHistory: (server: String, user: String, pass: String) -> Unit,
    val onDeleteXtreamFromHistory: (key: String) -> Unit,

    // ─── Yerel Dosya ───
    val onOpenLocalFilePicker: () -> Unit,
    val onLoadLastLocalFile: () -> Unit,

    // ─── Kategori Yönetimi ───
    val onRequestCategoryList: () -> List<String>,
    val onRequestHiddenCategories: () -> Set<String>,
    val onToggleCategoryHidden: (category: String, hide: Boolean) -> Unit,
    val onMoveCategoryUp: (category: String) -> Unit,
    val onMoveCategoryDown: (category: String) -> Unit,
    val onShowAllCategories: () -> Unit,
    val onHideAllCategories: () -> Unit,

    // ─── Otomatik Devam ───
    val onAutoResumeToggle: (Boolean) -> Unit,

    // ─── Import/Export ───
    val onExportFavorites: () -> Unit,
    val onImportFavorites: () -> Unit,

    // ─── Dil ───
    val onAudioLanguageChanged: (String) -> Unit,
    val onSubtitleLanguageChanged: (String) -> Unit,

    // ─── Dinamik Bilgiler ───
    val onRequestChannelCount: () -> Int,

    // ─── Ek M3U URL ───
    val onSaveExtraM3uUrl: (url: String) -> Unit,
    val onClearExtraM3uUrl: () -> Unit
)
